/*
 * Lets the user choose a destination folder and copy or move the ticked bookmark items into it.
 * Folder rows come from a cursor loader registered under the MOVE_COPY module id. Opening a folder
 * pushes its id onto the shared folder-id stack in BMModel, and Back pops it. The front of that
 * stack is the destination, and an empty stack means the root, passed as 0L. Copy and move run on
 * a worker thread behind a progress dialog, then post reloadList to the main handler. Each loaded
 * cursor passes through updateAdapterWithNewData, which tells the adapter which rows are new.
 */
package com.evvovia.bookmark_manager.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.EditableBookmarkData;
import com.evvovia.bookmark_manager.component.FolderCursorAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.fragment.base.MBaseListFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.OnSplitViewMove;
import com.evvovia.bookmark_manager.model.other.CopyOrMoveAdapterData;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.MyCursorLoader;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MCopyOrMoveFragment extends MBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private FolderCursorAdapter editAdapter;
    private Button backButton;
    private Button copyButton;
    private Button moveButton;
    /**
     * The adapter is built over this list, and the list is refilled in place and never reassigned.
     */
    private ArrayList<EditableBookmarkData> adapterData = new ArrayList<EditableBookmarkData>();
    /**
     * True from onResume until onStop; a cursor that arrives while this is false empties the list
     * instead of filling it.
     */
    private boolean isShowing = false;
    /**
     * Posted after a copy or move: the reload runs on the main thread, and only while this fragment
     * is still attached, as the screen may have been rotated or left meanwhile.
     */
    private final Runnable reloadList = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) {
                editAdapter.setShowAnimation(true);
                getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()).onContentChanged();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isShowing = true;
        // initLoader ran in onCreateView before this, so the loader exists; reloading here shows
        // changes made while the fragment was stopped.
        getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()).forceLoad();

        // The activity is cast to OnSplitViewMove only when it is a MainActivity.
        if (getActivity() instanceof MainActivity) {
            ((OnSplitViewMove) getActivity()).onSplitViewMove();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.screen_list_with_back_button, container, false);
        
        // This must come before the getLoader(...).forceLoad() call below, which looks the loader
        // up by the id set in initLoader.
        initLoader();
        
        editAdapter = new FolderCursorAdapter(getActivity(), adapterData);
        setListAdapter(editAdapter);
        
        initComponents(root);
        getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()).forceLoad();
        
        if (backButton != null) {
            // The stack can be non-empty when the view is rebuilt inside a nested folder, so Back
            // starts visible in that case.
            if(!isRootBookmarkDerictory()) {
                backButton.setVisibility(View.VISIBLE);
            } else {
            	backButton.setVisibility(View.GONE);
            }
        }
        
        // The activity is cast to MainActivity only when the SET_NORMAL_BUTTON argument is true.
        if (getArguments() != null && getArguments().getBoolean("SET_NORMAL_BUTTON", false)) {
        	((MainActivity)getActivity()).setNormalButtonEx(root);
        }
        
        return root;
    }
    
    private void initLoader() {
    	// The module type is set first because every loader lookup in this class uses its id.
    	BMModel.getInstance().setCurrentAdditionalModuleType(AdditionalModuleType.MOVE_COPY);
    	
        // An existing loader under this id is restarted rather than reused, so this fragment
        // becomes its callbacks and it loads afresh.
        if(getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()) == null){
        	getActivity().getSupportLoaderManager().initLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId(), null, this);
        }else{
        	getActivity().getSupportLoaderManager().restartLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId(), null, this);
        }
    }

    private void initComponents(View view) {
        backButton = (Button) view.findViewById(R.id.back);
        copyButton = (Button) view.findViewById(R.id.copy);
        moveButton = (Button) view.findViewById(R.id.move);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long itemId) {
        // The row id comes from the tag on the title view, not from the itemId argument.
        long id = (Long) v.findViewById(R.id.title).getTag();
        try {
            // Only folder rows navigate; clicking a bookmark row does nothing. The pushed id
            // becomes the front of the stack and therefore the destination for copy and move.
            BookmarkItemE bookmark = BookmarkItemEDao.getItemByID(id);
            if (bookmark.getType().equals(BookmarkItemType.FOLDER)) {
                backButton.setVisibility(View.VISIBLE);
                BMModel.getInstance().getBookmarksParenIdsForEdit().push(id);
                getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()).onContentChanged();
            }
        } catch (SQLException e) {
            // A lookup failure is only printed; the stack and the list stay as they were.
            e.printStackTrace();
        }
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size check leaves the stack alone at the root. Example: with the stack [5,
                // 2] and 5 at the front, one press leaves [2] and Back stays visible; a second
                // press empties it and Back is hidden.
                if (BMModel.getInstance().getBookmarksParenIdsForEdit().size() > 0) {
                    BMModel.getInstance().getBookmarksParenIdsForEdit().pollFirst();
                    getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentAdditionalModuleType().getId()).onContentChanged();
                }
                if(isRootBookmarkDerictory()) {
                    backButton.setVisibility(View.GONE);
                }
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The dialog is shown on the main thread before the worker starts; the worker's
            	// finally block dismisses it on both success and SQL failure.
            	onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_coping));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	// Every folder on the current path is dropped from the ticked set, so
                        	// none of them is copied into itself or into a folder inside it.
                        	// Example: ticked {3, 7} with the stack [7, 1] sends {3}.
                        	for (Long id : BMModel.getInstance().getBookmarksParenIdsForEdit()) {
                        		if (BMModel.getInstance().getTickItems().keySet().contains(id)) {
                        			BMModel.getInstance().getTickItems().keySet().remove(id);
                        		}
                        	}
                            // The destination is 0L at the root, otherwise the id at the front of
                            // the stack.
                            BMController.copy(isRootBookmarkDerictory() ? 0L : BMModel.getInstance().getBookmarksParenIdsForEdit().getFirst(), BMModel.getInstance().getTickItems().keySet());
                        } catch (SQLException e) {
                            e.printStackTrace();
                            BMApplication.postToast(BMApplication.getContext().getString(R.string.error_message));
                        } finally {
                        	onShowProgressDialogListener.dismissProgressDialog();
                        	// The reload is posted whatever the outcome, because the loader is
                        	// touched on the main thread.
                        	BMApplication.getInstance().getHandler().post(reloadList);
                        }
                    }
                }).start();
            }
        });

        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_moving));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                        	// The same path filtering as copy, applied before the ticked items are
                        	// moved.
                        	for (Long id : BMModel.getInstance().getBookmarksParenIdsForEdit()) {
                        		if (BMModel.getInstance().getTickItems().keySet().contains(id)) {
                        			BMModel.getInstance().getTickItems().keySet().remove(id);
                        		}
                        	}
                            BMController.move(isRootBookmarkDerictory() ? 0L : BMModel.getInstance().getBookmarksParenIdsForEdit().getFirst(), BMModel.getInstance().getTickItems().keySet());
                        } catch (SQLException e) {
                            e.printStackTrace();
                            BMApplication.postToast(BMApplication.getContext().getString(R.string.error_message));
                        } finally {
                        	onShowProgressDialogListener.dismissProgressDialog();
                        	BMApplication.getInstance().getHandler().post(reloadList);
                        }
                    }
                }).start();
            }
        });

        super.initListeners();
    }

    private void finish() {
        // Posting lets this be called from a worker thread. The folder stack and ticked items are
        // cleared before the screen closes, so the next copy or move starts at the root with
        // nothing ticked.
        BMApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
            	onShowProgressDialogListener.dismissProgressDialog();
            	
            	FragmentActivity activity = getActivity();
                BMModel.getInstance().getBookmarksParenIdsForEdit().clear();
                BMModel.getInstance().getTickItems().clear();
                
                if (activity instanceof AdditionalActivity) {
                    activity.finish();
                } else {
                    // On other activities, this module's fragment is removed by its tag, and the
                    // left list leaves action mode and refreshes.
                    Fragment currentFragment = activity.getSupportFragmentManager().findFragmentByTag(BMModel.getInstance().getCurrentAdditionalModuleType().getTag());
                    Fragment leftFragment = activity.getSupportFragmentManager().findFragmentById(R.id.titles);
                    if (currentFragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
                    }
                    
                    if (leftFragment instanceof MBaseListCursorFragment) {
                        ((MBaseListCursorFragment) leftFragment).closeActionMode();
                        ((MBaseListCursorFragment) leftFragment).refresh();
                    }
                }
            }
        });
    }

    /**
     * Builds a fresh row list from the cursor and gives the adapter the ids that were not in the
     * previous list. Example: old ids [1, 2] and cursor ids [2, 3, 4] give the new set {3, 4}.
     */
    private void updateAdapterWithNewData(Cursor cursor) {
    	if (cursor != null && isShowing) {
            ArrayList<EditableBookmarkData> list = new ArrayList<EditableBookmarkData>();
            ArrayList<Long> newIds = new ArrayList<Long>();
            ArrayList<Long> oldIds = new ArrayList<Long>();

            // On an empty cursor isAfterLast is already true after moveToFirst, so the loop is
            // skipped and the list ends up empty.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String title = cursor.getString(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_TITLE));
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_ID));
                int type = cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_TYPE));
                list.add(new EditableBookmarkData(title, id, type));
                newIds.add(id);
                cursor.moveToNext();
            }
            
            for (EditableBookmarkData old : adapterData) {
            	oldIds.add(old.getId());
            }

            newIds.removeAll(oldIds);           
            Set<Long> newIdsSet = new HashSet<Long>(newIds);
            
            // The new-id set is handed over before the notify, so the rows drawn next can see it.
            editAdapter.setNewItemsIds(newIdsSet);
            adapterData.clear();
            adapterData.addAll(list);
            editAdapter.notifyDataSetChanged();
            
            // Posted to the list's queue, so the flag is turned off only after the rows have been
            // laid out with animation on; reloadList turns it back on before each reload that
            // follows a copy or move.
            getListView().post(new Runnable() {
                public void run() {
                    editAdapter.setShowAnimation(false);
                }
            });
            
            // The left pane is refreshed because a copy or move changes the items it lists.
            Fragment leftFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.titles);
            
            if (leftFragment != null && leftFragment instanceof MBaseListCursorFragment) {
                ((MBaseListCursorFragment) leftFragment).refresh();
            }
        } else {
            // Reached on loader reset (a null cursor) or while the fragment is not showing; the
            // list is emptied.
            adapterData.clear();
            editAdapter.setShowAnimation(false);
            editAdapter.notifyDataSetChanged();
        }
    }

    ///////////////////////////Loader callbacks//////////////////////
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// All loaders use the same data source, whatever id is asked for.
    	return new MyCursorLoader(getActivity(), new CopyOrMoveAdapterData());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        updateAdapterWithNewData(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        updateAdapterWithNewData(null);
    }

    @Override
    protected boolean isRootBookmarkDerictory() {
        super.isRootBookmarkDerictory();
        // Only the shared stack decides; empty means the root, and the copy and move destination
        // is then 0L.
        return BMModel.getInstance().getBookmarksParenIdsForEdit().size() == 0;
    }
}
