/*
 * Shows the bookmark tree one folder at a time as a cursor-backed list, and drives navigation,
 * backup and restore, item creation, sorting, theming and bulk delete from the options menu.
 * Folder navigation is a stack of parent ids from BMModel: the front element is the open folder,
 * and an empty stack means the root. Each change to the stack, the ticked items or the sort
 * preference is followed by onContentChanged on the loader keyed by the current module type id, so
 * the list is queried again. The home and previous buttons and the action layout are updated by
 * hand after each move. Backup, restore and item creation run on plain background threads and
 * return to the UI thread through the captured activity.
 */
package com.evvovia.bookmark_manager.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evvovia.bookmark_manager.activity.BaseActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.BookmarksCursorAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.manager.FileManager;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.model.other.BookmarksAdapterData;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.MyCursorLoader;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.evvovia.bookmark_manager.util.SerializationUtils;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

/**
 * Both button listeners in initListeners dereference homeButton and previousButton, so
 * initComponents must have run before initListeners.
 */
public class MBookmarksFragment extends MBaseListCursorFragment implements OnBackPressedListener {

    /**
     * A static stack of folder ids taken from BMModel in onCreate, so every instance shares it.
     * push adds at the front, getFirst reads the open folder and pollFirst leaves it. For example,
     * opening folder 5 and then folder 9 gives [9, 5].
     */
    private static LinkedList<Long> bookmarksParentIDs;

    private Button homeButton;

    private Button previousButton;

    private LinearLayout actionLayout;

    private LinearLayout rootLayout;

    /**
     * The home button's own background, kept in initComponents so it can be put back on both
     * buttons when action mode ends.
     */
    private Drawable onButton;

    /**
     * The disabled background put on both navigation buttons while action mode is on.
     */
    private Drawable offButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        // The stack is fetched before super.onCreate, so it is already set when the base class's
        // creation code runs.
        bookmarksParentIDs = BMModel.getInstance().getBookmarksParentIDs();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts without a cursor, so the list is empty until the loader supplies
        // data.
        adapter = new BookmarksCursorAdapter(getActivity(), null);
        // The callback field values are passed as they are at this moment, so they must be
        // assigned before this runs. Assigning them again later does not reach the adapter.
        adapter.initCallbacks(onOpenWithCallback, onShowContentCallback, onItemTickedCallback);
        setListAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_bookmark_fragment, container, false);
        initComponents(view);
        // When the is_show dimension resource is positive, the description panel opens at once,
        // without waiting for an item to be chosen.
        if (getActivity().getResources().getDimension(R.dimen.is_show) > 0) {
            onShowAdditionalListener.showAdditional(AdditionalModuleType.DESCRIPTION, null);
        }
        return view;
    }

    @Override
    public void onResume() {
        // onRestore clears the activity's isRestore flag, so a restore requested through the
        // activity is applied only once. It is applied before super.onResume.
        if (((MainActivity) getActivity()).isRestore) {
            onRestore(((MainActivity) getActivity()).parentName);
        }
        super.onResume();
    }

    /**
     * The action layout is shown only inside a folder. At the root it is GONE, so it takes no
     * space.
     */
    private void initComponents(View view) {

        offButton = getActivity().getResources().getDrawable(R.drawable.button_disable);
        homeButton = (Button) view.findViewById(R.id.home_button);
        // The drawable is read from the view, so it is the background the layout gave the button.
        onButton = homeButton.getBackground();
        previousButton = (Button) view.findViewById(R.id.previous_button);
        previousButton.setText(getString(R.string.previous_button_message, ""));

        actionLayout = (LinearLayout) view.findViewById(R.id.action_layout);
        rootLayout = (LinearLayout) view.findViewById(R.id.root);

        if (!isRootBookmarkDerictory()) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds navigation from a folder title, because ids change after a restore. The stack is
     * cleared and only the found folder is pushed, so a folder that was nested at any depth ends
     * up one step below the root. Pressing previous then goes straight back to the root. A null
     * name or an unknown title leaves the stack empty, which shows the root.
     */
    private void onRestore(String parentName) {
        try {
            BookmarkItemE parent = parentName == null ? null : BookmarkItemEDao.getItemByTitle(parentName);
            Long id = parent == null ? 0L : parent.getId();
            bookmarksParentIDs.clear();
            if (parent != null) {
                bookmarksParentIDs.push(id);
            }
            // Ticked items belong to the folder that was open before, so they are dropped before
            // the list reloads.
            BMModel.getInstance().getTickItems().clear();
            getActivity().getSupportLoaderManager()
                    .getLoader(BMModel.getInstance().getCurrentModuleType().getId()).onContentChanged();
            if (!isRootBookmarkDerictory()) {
                previousButton.setEnabled(true);
                actionLayout.setVisibility(View.VISIBLE);

                BookmarkItemE item = BookmarkItemEDao.getItemByID(id);
                String title;
                // An id of 0 stands for the root, and then the root string is used instead of
                // looking up a title.
                if (id.equals(0L)) {
                    title = getString(R.string.root);
                } else {
                    title = item.getTitle();
                }

                // The comparison ignores case. A folder titled like the root string is treated as
                // the root: the previous button gets an empty label and is disabled, and the
                // action layout is hidden.
                if (title.equalsIgnoreCase(getString(R.string.root))) {
                    actionLayout.setVisibility(View.GONE);
                    previousButton.setText(getString(R.string.previous_button_message, ""));
                    previousButton.setEnabled(false);
                } else {
                    previousButton.setText(getString(R.string.previous_button_message, title));
                }
            } else {
                actionLayout.setVisibility(View.GONE);
            }
            ((MainActivity) getActivity()).isRestore = false;
        } catch (SQLException e) {
            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Assigns the content and action-mode callbacks and the two button listeners, then lets the
     * base class add its own.
     */
    @Override
    protected void initListeners() {

        // Runs with the adapter position of a tapped row. The row's view type decides the path: a
        // folder opens in place, and anything else is treated as a bookmark.
        onShowContentCallback = new SCallback() {
            @Override
            public void run(Object value) {
                int position = (Integer) value;
                if (adapter.getItemViewType(position) == BookmarkItemType.FOLDER.getIndex()) {
                    Long id = adapter.getItemId(position);
                    // Entering a folder pushes its id, so it becomes the front of the stack and
                    // the current folder for the loader.
                    bookmarksParentIDs.push(id);
                    BMModel.getInstance().getTickItems().clear();
                    getActivity().getSupportLoaderManager()
                            .getLoader(BMModel.getInstance().getCurrentModuleType()
                                    .getId()).onContentChanged();
                    if (!isRootBookmarkDerictory()) {
                        previousButton.setEnabled(true);
                        actionLayout.setVisibility(View.VISIBLE);
                        try {
                            BookmarkItemE item = BookmarkItemEDao.getItemByID(id);
                            // The opened folder's title is stored in the activity so a later
                            // restore can find it again by name. While a restore is in progress
                            // the stored name is left alone.
                            if (!((MainActivity) getActivity()).isRestore) {
                                ((MainActivity) getActivity()).parentName = item.getTitle();
                            }
                            String title;
                            if (id.equals(0L)) {
                                title = getString(R.string.root);
                            } else {
                                title = item.getTitle();
                            }

                            if (title.equalsIgnoreCase(getString(R.string.root))) {
                                actionLayout.setVisibility(View.GONE);
                                previousButton.setText(getString(R.string.previous_button_message, ""));
                                previousButton.setEnabled(false);
                            } else {
                                previousButton.setText(getString(R.string.previous_button_message, title));
                            }
                        } catch (SQLException e) {
                            Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    } else {
                        actionLayout.setVisibility(View.GONE);
                    }
                } else {
                    // href comes from the stored item, not the adapter. If the lookup fails it
                    // stays null, and the description panel is shown.
                    String href = null;
                    BMModel.getInstance().setCurrentHref(adapter.getItemHref(position), getActivity());
                    try {
                        BookmarkItemE bookmarkItem = BookmarkItemEDao.getItemByID(adapter.getItemId(position));
                        href = bookmarkItem.getHref();
                        // Opening a bookmark sets its visited date to now and writes it back.
                        bookmarkItem.setVisitedDate(new Date());
                        BookmarkItemEDao.update(bookmarkItem);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }

                    // Uri.parse followed by toString gives the same text back, so uri is just the
                    // store details prefix.
                    String uri = Uri.parse("https://play.google.com/store/apps/details?id=").toString();
                    // A link that holds the store details prefix has the prefix removed. What is
                    // left is the package id, which is opened through the market scheme instead of
                    // the description panel. For example, prefix plus "a.b" becomes the market URI
                    // ending in "a.b".
                    if (href != null && href.indexOf(uri) > -1) {
                        String packageName = href.replace(uri, "");
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                        startActivity(intent);
                    } else {
                        onShowAdditionalListener.showAdditional(AdditionalModuleType.DESCRIPTION, null);
                    }
                }
            }
        };

        // Called when action mode turns on or off. The size-changing flag is true only while the
        // adapter redraws, and the model can read it during that time.
        onActionModeChanged = new SCallback() {
            @Override
            public void run(Object value) {
                BMModel.getInstance().setSizeChanging(true);
                adapter.notifyDataSetChanged();
                BMModel.getInstance().setSizeChanging(false);
                // While in action mode, both navigation buttons get the disabled background and
                // stop taking clicks, so the folder cannot change under the selection. Leaving
                // action mode restores the original background and enables both buttons.
                if (BMModel.getInstance().isActionMode()) {
                    changeDrawableButton(offButton);
                    homeButton.setEnabled(false);
                    previousButton.setEnabled(false);
                } else {
                    changeDrawableButton(onButton);
                    homeButton.setEnabled(true);
                    previousButton.setEnabled(true);
                }
                // Runs after the redraw and the button updates, in both modes.
                adapter.changeSelector();
            }
        };

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read once, and the loop polls exactly that many times. This empties
                // the stack and returns to the root.
                int size = bookmarksParentIDs.size();
                for (int i = 0; i < size; i++) {
                    bookmarksParentIDs.pollFirst();
                }
                getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance()
                        .getCurrentModuleType().getId()).onContentChanged();
                actionLayout.setVisibility(View.GONE);
            }
        });

        // Goes up one level. The stack is popped and the new front is read, or 0 when the stack is
        // now empty. For example, [9, 5] becomes [5] and the label shows folder 5's title. From
        // [5] the stack becomes empty, and the root label disables the button.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRootBookmarkDerictory()) {
                    try {
                        // The layout is shown first. It is hidden again below if the new folder
                        // turns out to be the root.
                        actionLayout.setVisibility(View.VISIBLE);
                        bookmarksParentIDs.pollFirst();
                        Long id = 0l;
                        if (!bookmarksParentIDs.isEmpty()) {
                            id = bookmarksParentIDs.getFirst();
                        }
                        getActivity().getSupportLoaderManager()
                                .getLoader(BMModel.getInstance().getCurrentModuleType().getId()).onContentChanged();
                        BookmarkItemE item = BookmarkItemEDao.getItemByID(id);
                        String title;
                        if (id.equals(0L)) {
                            title = getString(R.string.root);
                        } else {
                            title = item.getTitle();
                        }

                        if (title.equalsIgnoreCase(getString(R.string.root))) {
                            actionLayout.setVisibility(View.GONE);
                            previousButton.setText(getString(R.string.previous_button_message, ""));
                            previousButton.setEnabled(false);
                        } else {
                            previousButton.setText(getString(R.string.previous_button_message, title));
                        }
                    } catch (SQLException e) {
                        Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            }
        });
        super.initListeners();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new MyCursorLoader(getActivity(), new BookmarksAdapterData());
    }

    @Override
    protected int getMenuResID() {
        return R.menu.menu_bookmarks_action_bar;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every case handled here, including when an error is caught. Only
        // unknown items are passed to the base class.
        boolean handled = true;
        // Taken here, on the main thread: the backup and restore threads may outlive the fragment.
        final FragmentActivity activity = getActivity();
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.backup:
                onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_backuping));
                // Reads every item and serializes the whole list to the backup file in the backup
                // directory. The finally block dismisses the progress dialog on the UI thread
                // whether or not the read fails.
                Thread backupThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            List<BookmarkItemE> data = BookmarkItemEDao.getAllItems();
                            SerializationUtils.saveObject(data,
                                    FileManager.getInstance().getAbsolutePathToBackup() + File.separator
                                            + activity.getString(R.string.file_name_backup));
                        } catch (SQLException e) {
                            e.printStackTrace();
                            BMApplication.postToast(activity.getString(R.string.error_message));
                        } finally {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    onShowProgressDialogListener.dismissProgressDialog();
                                }
                            });
                        }
                    }
                });

                backupThread.start();
                break;

            case R.id.restore:
                onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_restoring));
                Thread restoreThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A TreeMap keeps parent ids in ascending order, so firstKey is the
                        // smallest parent id found in the backup.
                        TreeMap<Long, List<BookmarkItemE>> data = new TreeMap<Long, List<BookmarkItemE>>();
                        List<BookmarkItemE> list = SerializationUtils.loadSerializedObject(
                                new File(FileManager.getInstance().getAbsolutePathToBackup() + File.separator
                                        + activity.getString(R.string.file_name_backup)));

                        // A missing, unreadable or empty backup takes the else branch, which shows
                        // no_backup and leaves the current data alone.
                        if (list != null && list.size() > 0) {
                            // group the restored items by their parent id
                            for (BookmarkItemE item : list) {
                                if (data.containsKey(item.getParentID())) {
                                    data.get(item.getParentID()).add(item);
                                } else {
                                    List<BookmarkItemE> items = new LinkedList<BookmarkItemE>();
                                    items.add(item);
                                    data.put(item.getParentID(), items);
                                }
                            }

                            String openFolder = null;
                            try {
                                // The open folder's title is read before deleteAllItems, because
                                // its id means nothing after the restore.
                                if (!isRootBookmarkDerictory()) {
                                    openFolder = BookmarkItemEDao.getItemByID(bookmarksParentIDs.getFirst()).getTitle();
                                }
                                BookmarkItemEDao.deleteAllItems();
                                PrefUtil.setAndroidBookmarksFolderId(activity, -1L);
                                // The smallest parent id is passed as both the first and the
                                // second argument.
                                BMController.restore(data.firstKey(), data.firstKey(), data);
                            } catch (SQLException e) {
                                e.printStackTrace();
                                BMApplication.postToast(activity.getString(R.string.error_message));
                            } finally {
                                // A final copy is needed so the UI-thread runnable can capture it.
                                // It is null when the root was open or a lookup failed, and
                                // onRestore then shows the root.
                                final String parentName = openFolder;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        onShowProgressDialogListener.dismissProgressDialog();
                                        // Restored folders get new ids: the open one is found again by its title,
                                        // while the fragment is still attached.
                                        if (isAdded()) {
                                            onRestore(parentName);
                                        }
                                    }
                                });
                            }
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, R.string.no_backup, Toast.LENGTH_SHORT).show();
                                    onShowProgressDialogListener.dismissProgressDialog();
                                }
                            });

                        }
                    }
                });

                restoreThread.start();
                break;

            case R.id.add_bookmark:
                // Logs a Flurry event before the dialog opens.
                FlurryAgent.logEvent(Constants.FLURRY_ADD_BOOKMARK);
                // Create and show the dialog.
                final MCreateItemDialogFragment bookmarkDialog = MCreateItemDialogFragment.getNewInstance(
                        new SCallback() {
                            @Override
                            public void run(final Object value) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A null value from the dialog creates nothing. Otherwise
                                        // the bookmark is created and onUpdateCallback runs on
                                        // this background thread.
                                        if (value != null) {
                                            BookmarkItemE item = (BookmarkItemE) value;
                                            BMController.createBookmark(item);
                                            onUpdateCallback.run(null);
                                        }

                                    }

                                }).start();
                            }
                        }, BookmarkItemType.BOOKMARK, null);
                bookmarkDialog.show(getActivity().getSupportFragmentManager(), "createItemDialog");
                break;

            // Works the same way as add_bookmark, but with the FOLDER type and
            // BMController.createFolder.
            case R.id.add_folder:
                FlurryAgent.logEvent(Constants.FLURRY_ADD_FOLDER);
                // Create and show the dialog.
                final MCreateItemDialogFragment folderDialog = MCreateItemDialogFragment.getNewInstance(
                        new SCallback() {
                            @Override
                            public void run(final Object value) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (value != null) {
                                            BookmarkItemE item = (BookmarkItemE) value;
                                            BMController.createFolder(item);
                                            onUpdateCallback.run(null);
                                        }

                                    }

                                }).start();
                            }
                        }, BookmarkItemType.FOLDER, null);
                folderDialog.show(getActivity().getSupportFragmentManager(), "createItemDialog");
                break;

            case R.id.sort:
                showSortOrderDialog();
                break;

            case R.id.theme:
                showChangeThemeDialog();
                break;

            case R.id.delete_all:
                // Collects the id of every stored item and passes the set to the confirmation
                // dialog, which performs the delete. If the read fails, an error toast is shown
                // and break leaves the switch, so no dialog opens.
                Set<Long> ids = new HashSet<Long>();
                try {
                    List<BookmarkItemE> allItems = BookmarkItemEDao.getAllItems();
                    for (BookmarkItemE bitem : allItems) {
                        ids.add(bitem.getId());
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), getString(R.string.error_message), Toast.LENGTH_LONG).show();
                    break;
                }
                showDeleteConfirmationDialog(R.string.dialog_confirm_delete_all_message, ids);
                break;

            case R.id.exit:
                getActivity().finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * setBackground exists only from JELLY_BEAN, so older devices use setBackgroundDrawable. Both
     * buttons get the same drawable instance.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void changeDrawableButton(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            homeButton.setBackground(drawable);
            previousButton.setBackground(drawable);
        } else {
            homeButton.setBackgroundDrawable(drawable);
            previousButton.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Position 0 means alphabetical order and position 1 means the other order. The dialog starts
     * on the stored preference.
     */
    private void showSortOrderDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = new CharSequence[]{getString(R.string.dialog_sort_order_1),
                getString(R.string.dialog_sort_order_2)};

        int checkedPos = PrefUtil.isAlphaSortOrder(getActivity().getApplicationContext()) ? 0 : 1;
        // Picking a row only moves the check mark. Nothing is saved until OK is pressed.
        adb.setSingleChoiceItems(items, checkedPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int index) {
                // nothing
            }
        });

        adb.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The choice is read back from the dialog's list after dismiss. Each row is
                // matched by its text, the preference is saved, and the current loader is asked to
                // reload.
                ListView lw = ((AlertDialog) dialog).getListView();
                int checkedPosition = lw.getCheckedItemPosition();

                if (items[checkedPosition].equals(getString(R.string.dialog_sort_order_1))) {
                    PrefUtil.setAlphaSortOrder(getActivity().getApplicationContext(), true);
                    getActivity().getSupportLoaderManager().getLoader((BMModel.getInstance().getCurrentModuleType().getId()))
                            .onContentChanged();
                }

                if (items[checkedPosition].equals(getString(R.string.dialog_sort_order_2))) {
                    PrefUtil.setAlphaSortOrder(getActivity().getApplicationContext(), false);
                    getActivity().getSupportLoaderManager().getLoader((BMModel.getInstance().getCurrentModuleType().getId()))
                            .onContentChanged();
                }
            }
        });

        adb.setTitle(R.string.dialog_sort_order_title);

        AlertDialog dialog = adb.create();
        dialog.show();
    }

    /**
     * Position 1 is the light theme, and any other stored theme checks position 0.
     */
    private void showChangeThemeDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        final CharSequence[] items = new CharSequence[]{getString(R.string.dialog_theme_1),
                getString(R.string.dialog_theme_2)};

        int checkedPos = PrefUtil.getAppTheme(getActivity()) == R.style.CustomTheme_Light ? 1 : 0;
        adb.setSingleChoiceItems(items, checkedPos, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int index) {
                // nothing
            }
        });

        // Saves the checked theme, then recreates the activity so the new theme takes effect. It
        // is recreated even when the choice did not change.
        adb.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ListView lw = ((AlertDialog) dialog).getListView();
                int checkedPosition = lw.getCheckedItemPosition();

                if (items[checkedPosition].equals(getString(R.string.dialog_theme_1))) {
                    PrefUtil.setAppTheme(getActivity(), R.style.CustomTheme_Dark);

                }

                if (items[checkedPosition].equals(getString(R.string.dialog_theme_2))) {
                    PrefUtil.setAppTheme(getActivity(), R.style.CustomTheme_Light);
                }

                ((BaseActivity) getActivity()).recreate();
            }
        });

        adb.setTitle(R.string.dialog_change_theme_title);

        AlertDialog dialog = adb.create();
        dialog.show();
    }

    @Override
    protected boolean isRootBookmarkDerictory() {
        // Reads the list from BMModel instead of the field. It is the root when that list is
        // empty.
        return BMModel.getInstance().getBookmarksParentIDs().size() == 0 ? true : false;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled = false;
        if (!isRootBookmarkDerictory()) {
            previousButton.performClick();
            closeActionMode();
            handled = true;
        }
        return handled;
    }

    /**
     * Returns the update callback held by the base class, for code outside this fragment.
     */
    public SCallback getUpdateCallback() {
        return onUpdateCallback;
    }

}
