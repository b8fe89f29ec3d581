/*
 * Runs a list of bookmark rows backed by a cursor loader, using the current module's id as the
 * loader id. Each loaded cursor is swapped into the adapter, and a background task then reads
 * every row's favourite flag before the list redraws. Rows are ticked through a flip animation,
 * and the ticks live in BMModel's shared tick map. The first tick opens action mode, and closing
 * action mode clears the map and reloads. Deletes, edits and opening a bookmark in a browser do
 * their database work on plain threads, then come back to the main thread through the application
 * handler or runOnUiThread. Most data changes end in onUpdateCallback, which asks the loader to
 * load again.
 */
package com.evvovia.bookmark_manager.fragment.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.BookmarksCursorAdapter;
import com.evvovia.bookmark_manager.fragment.dialog.MChooseBrowserDialogFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.model.interfaces.OnShowDrawerListener;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.model.other.BookmarkWorkerTask;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.persistence.dao.BrowserItemEDao;
import com.evvovia.bookmark_manager.util.BrowserUtils;
import com.evvovia.bookmark_manager.util.ImageUtils;
import com.evvovia.bookmark_manager.util.ImageWorkerTask;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as its own LoaderCallbacks. The adapter, the list, and the progress and additional-panel
 * listeners used throughout are inherited from MBaseListFragment or its ancestors.
 */
public class MBaseListCursorFragment extends MBaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Non-null only while an action mode started by this fragment is showing. It is set when a
     * mode starts and cleared in onDestroyActionMode and closeActionMode, so a null check here
     * serves as the test for whether a mode is already open.
     */
    protected ActionMode actionMode;
    /**
     * Set only when the host is not an AdditionalActivity. Any other host must implement
     * OnShowDrawerListener, because the cast in onAttach throws ClassCastException otherwise.
     */
    protected OnShowDrawerListener onShowDrawerListener;
    /**
     * Built in initListeners. It is run after data changes to dismiss the progress dialog and make
     * the current loader load again.
     */
    protected SCallback onUpdateCallback;
    /**
     * Run after a tick is added or removed. It opens action mode when the first item gets ticked.
     */
    protected SCallback onItemTickedCallback;
    /**
     * Takes a bookmark id as a Long, then opens that bookmark in its saved browser or asks the
     * user to choose one.
     */
    protected SCallback onOpenWithCallback;
    /**
     * False while the search view is expanded. Menus rebuilt during that time keep the add and
     * delete items hidden and re-expand the search.
     */
    protected boolean isShowActionBarItems = true;
    /**
     * Run whenever action mode opens or closes, if set. It is not assigned anywhere in this class.
     */
    protected SCallback onActionModeChanged;
    protected ActionMode.Callback actionModeCallback;
    /**
     * True when MainActivity shows the additional panel beside the list. It is read from the
     * activity in initListeners and again in onResume, and it selects the menu, the panel
     * switching and the divider handling used by action mode.
     */
    private boolean withAdditional = false;
    private boolean isResumed = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // AdditionalActivity hosts skip the cast, so the drawer listener stays null for them.
        if (!(activity instanceof AdditionalActivity)) {
            onShowDrawerListener = (OnShowDrawerListener) activity;
        }
    }

    /**
     * A loader that exists but has been reset is restarted with the new args and callbacks.
     * Otherwise initLoader creates the loader if it is missing, or reattaches these callbacks to
     * the existing one and delivers its last data again.
     */
    public <T> void initLoader(int loaderId, Bundle args, LoaderManager.LoaderCallbacks<T> callbacks, LoaderManager loaderManager) {
        Loader<T> loader = loaderManager.getLoader(loaderId);
        if (loader != null && loader.isReset()) {
            loaderManager.restartLoader(loaderId, args, callbacks);
        } else {
            loaderManager.initLoader(loaderId, args, callbacks);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // With no module selected there is no loader id, so nothing loads until a module is
        // chosen.
        if (BMModel.getInstance().getCurrentModuleType() != null) {
            // The activity's loader manager is used, not the fragment's, so refresh and
            // onUpdateCallback find the same loader by module id through getActivity().
            this.initLoader(BMModel.getInstance().getCurrentModuleType().getId(), null, this, getActivity().getSupportLoaderManager());
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads on every start so that changes made while the fragment was stopped appear.
        if (onUpdateCallback != null) {
            onUpdateCallback.run(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again here because initListeners is the only other place that sets it.
        this.withAdditional = ((MainActivity) getActivity()).isWithAdditional();
        // Only the single-pane layout restores action mode from the shared tick set here: ticked
        // items reopen it unless it is still open (a new mode would finish the open one, whose
        // destroy callback clears the ticks), and an empty set closes it.
        if (!withAdditional) {
            if (BMModel.getInstance().getTickItems() != null && BMModel.getInstance().getTickItems().size() > 0) {
                if (actionMode == null) {
                    this.actionMode = getActivity().startActionMode(actionModeCallback);
                }
                // Makes the framework call onPrepareActionMode again for the open mode.
                actionMode.invalidate();
            } else {
                closeActionMode();
            }
        }
    }

    /**
     * Same loader step as onUpdateCallback, but immediate and without its checks. It needs a
     * selected module and a loader registered under that module's id, or the chained calls throw
     * NullPointerException.
     */
    public void refresh() {
        getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentModuleType().getId()).onContentChanged();
    }

    /**
     * Asks before deleting the given ids. On confirm it shows progress, runs
     * BMController.deleteCascade on a worker thread, then closes action mode on the main thread
     * through the application handler, and reloads. Action mode passes the tick map's live key set.
     * Closing action mode clears that map, so the close is posted only after deleteCascade has
     * returned.
     */
    public void showDeleteConfirmationDialog(int message, final Set<Long> ids) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.dialog_confirm_delete_title)
                .setMessage(message).setCancelable(false)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog stays up until onUpdateCallback dismisses it after
                        // the delete.
                        onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_deleting));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Blocks this worker thread until the cascade delete has finished,
                                // so the close and the reload below always follow it.
                                BMController.deleteCascade(ids, getActivity().getApplicationContext());
                                BMApplication.getInstance().getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        closeActionMode();
                                    }
                                });
                                // Called on the worker thread. The callback posts its own loader
                                // work to the main thread.
                                if (onUpdateCallback != null) {
                                    onUpdateCallback.run(null);
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel changes nothing: the ticks and action mode stay as they were.
                        dialog.cancel();
                    }
                });
        AlertDialog alert = adb.create();
        alert.show();
    }

    @Override
    protected void initListeners() {
        // Cached for the callbacks below, which choose between the tablet and phone menus and
        // decide whether to switch the additional panel.
        this.withAdditional = ((MainActivity) getActivity()).isWithAdditional();
        onItemTickedCallback = new SCallback() {
            @Override
            public void run(Object value) {
                HashMap<Long, Boolean> tickedItems = BMModel.getInstance().getTickItems();
                // Acts only when there are ticks and no mode is open, so later ticks leave the
                // open mode alone.
                if (tickedItems != null && tickedItems.size() > 0 && actionMode == null) {
                    FlurryAgent.logEvent(Constants.FLURRY_COPY_MOVE_MODE_ACTIVATED);
                    if (withAdditional) {
                        // The divider is hidden while the move/copy panel is showing.
                        // onDestroyActionMode and closeActionMode make it visible again.
                        if (((MainActivity) getActivity()).getDividerView() != null) {
                            ((MainActivity) getActivity()).getDividerView().setVisibility(View.INVISIBLE);
                        }
                        // Replaces the edit list with the current parent ids so the move/copy
                        // panel starts from the same parent ids as the list.
                        BMModel.getInstance().getBookmarksParenIdsForEdit().clear();
                        BMModel.getInstance().getBookmarksParenIdsForEdit().addAll(BMModel.getInstance().getBookmarksParentIDs());
                        onShowAdditionalListener.showAdditional(AdditionalModuleType.MOVE_COPY, null);
                        // Passes false to the drawer-state callback while action mode is open.
                        if (((MainActivity) getActivity()).getUpdateNavigationDrawerStateCallback() != null) {
                            ((MainActivity) getActivity()).getUpdateNavigationDrawerStateCallback().run(false);
                        }
                    }
                    if (onActionModeChanged != null) {
                        onActionModeChanged.run(null);
                    }
                    // startActionMode runs onCreateActionMode below, which sets BMModel's
                    // action-mode flag and inflates the menu.
                    actionMode = getActivity().startActionMode(actionModeCallback);
                    actionMode.invalidate();
                }
            }
        };

        // Shared by both places that start action mode, onResume and onItemTickedCallback, so
        // every mode uses the same menu choice and teardown.
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Cleared again by onDestroyActionMode and closeActionMode.
                BMModel.getInstance().setActionMode(true);
                if (withAdditional) {
                    mode.getMenuInflater().inflate(R.menu.menu_action_mode_tablet, menu);
                } else {
                    mode.getMenuInflater().inflate(R.menu.menu_action_mode_phone, menu);
                }
                if (onActionModeChanged != null) {
                    onActionModeChanged.run(null);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework that the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The withAdditional menu handles only delete here. The move/copy panel was
                // already shown beside the list when the first tick opened the mode.
                if (withAdditional) {
                    switch (item.getItemId()) {
                        case R.id.delete:
                            // Passes the tick map's live key set. showDeleteConfirmationDialog
                            // explains why the close waits for the delete.
                            showDeleteConfirmationDialog(R.string.dialog_confirm_delete_message, BMModel.getInstance().getTickItems().keySet());
                            break;
                    }
                } else {
                    switch (item.getItemId()) {
                        case R.id.copy:
                            // Replaces the edit list with the current parent ids before the
                            // move/copy panel opens, the same as onItemTickedCallback does for the
                            // withAdditional layout.
                            BMModel.getInstance().getBookmarksParenIdsForEdit().clear();
                            BMModel.getInstance().getBookmarksParenIdsForEdit().addAll(BMModel.getInstance().getBookmarksParentIDs());
                            onShowAdditionalListener.showAdditional(AdditionalModuleType.MOVE_COPY, null);
                            break;

                        case R.id.delete:
                            showDeleteConfirmationDialog(R.string.dialog_confirm_delete_message,
                                    BMModel.getInstance().getTickItems().keySet());
                            break;
                    }
                }
                // False reports the click as not handled. The mode closes only when the delete
                // completes or the user dismisses it.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Runs whether the user closes the mode or closeActionMode calls finish, so the
                // ticks and the flag are reset on every exit.
                actionMode = null;
                // Clearing the shared map also empties any live key set that was handed to a
                // delete dialog.
                BMModel.getInstance().getTickItems().clear();
                BMModel.getInstance().setActionMode(false);
                if (withAdditional) {
                    if (((MainActivity) getActivity()).getDividerView() != null) {
                        ((MainActivity) getActivity()).getDividerView().setVisibility(View.VISIBLE);
                    }
                    // Switches the panel back to the description view.
                    onShowAdditionalListener.showAdditional(AdditionalModuleType.DESCRIPTION, null);
                }
                if (onActionModeChanged != null) {
                    onActionModeChanged.run(null);
                }
                // Reloads the list now that the ticks are gone.
                if (onUpdateCallback != null) {
                    onUpdateCallback.run(null);
                }
                isResumed = false;
            }
        };

        // Reads the bookmark and the installed browser list on a worker thread, because it queries
        // both the database and the package manager.
        onOpenWithCallback = new SCallback() {
            @Override
            public void run(final Object value) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (value != null) {
                            // Clears the shared tick map before opening.
                            BMModel.getInstance().getTickItems().clear();
                            final long itemID = (Long) value;
                            try {
                                final BookmarkItemE bookmarkItem = BookmarkItemEDao.getItemByID(itemID);
                                if (bookmarkItem != null) {
                                    // The stored browser list is merged with the installed apps
                                    // only when BrowserItemEDao.isNeedUpdate returns true for the
                                    // installed package names.
                                    List<ResolveInfo> browsersData = BrowserUtils.getBrowsersData(getActivity());
                                    Set<String> browserPackageNames = BrowserUtils.getBrowsersPackageNames(browsersData);
                                    if (BrowserItemEDao.isNeedUpdate(browserPackageNames)) {
                                        BrowserItemEDao.merge(BrowserUtils.getBrowserApps(getActivity(), browsersData));
                                    }
                                    final BrowserItemE browser = bookmarkItem.getBrowser();
                                    // The saved browser is used only if its package is among the
                                    // installed ones. Otherwise, including when no browser is
                                    // saved, the user picks one.
                                    if (browser != null && browser.getBrowserPackage() != null && browserPackageNames.contains(browser.getBrowserPackage())) {
                                        // The visit date is stamped and saved before the browser
                                        // launches.
                                        bookmarkItem.setVisitedDate(new Date());
                                        BookmarkItemEDao.update(bookmarkItem);
                                        openWithBrowser(bookmarkItem);
                                    } else {
                                        // The chooser's callback receives the chosen package name
                                        // as a String. A null value means nothing was chosen, and
                                        // nothing happens.
                                        MChooseBrowserDialogFragment.getNewInstance(bookmarkItem.getId(), new SCallback() {
                                            @Override
                                            public void run(final Object value) {
                                                if (value != null) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                String packageName = (String) value;
                                                                // The chosen browser is stored on the bookmark, so
                                                                // later opens skip the chooser while that browser
                                                                // stays installed.
                                                                BrowserItemE browser = BrowserItemEDao.getItemByPackage(packageName);
                                                                bookmarkItem.setBrowser(browser);
                                                                bookmarkItem.setVisitedDate(new Date());
                                                                BookmarkItemEDao.update(bookmarkItem);
                                                                openWithBrowser(bookmarkItem);
                                                            } catch (SQLException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }).start();
                                                }
                                            }
                                        }).show(getActivity().getSupportFragmentManager(), "chooseItemDialog");
                                    }
                                }
                            } catch (SQLException e) {
                                // Database errors are only printed, and nothing is opened.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        };
        // Dismisses the progress dialog and tells the current module's loader to reload. It is
        // called from worker threads and dialogs as well, so the loader is told on the main
        // thread, and nothing happens when no module is selected, the fragment is detached or no
        // loader is registered for the id.
        onUpdateCallback = new SCallback() {
            @Override
            public void run(Object value) {
                onShowProgressDialogListener.dismissProgressDialog();
                BMApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (BMModel.getInstance().getCurrentModuleType() == null) {
                            return;
                        }
                        int id = BMModel.getInstance().getCurrentModuleType().getId();
                        if (getActivity() != null && getActivity().getSupportLoaderManager().getLoader(id) != null) {
                            getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentModuleType().getId()).onContentChanged();
                        }
                    }
                });
            }
        };
    }

    public SCallback getOnUpdateCallback() {
        return onUpdateCallback;
    }

    /**
     * Ends action mode from code. It clears the BMModel flag even when no mode is open. On the
     * withAdditional layout it restores the divider and the description panel. It then finishes
     * the mode, which runs onDestroyActionMode to clear the ticks and reload.
     */
    public void closeActionMode() {
        BMModel.getInstance().setActionMode(false);
        if (actionMode != null) {
            if (withAdditional) {
                if (((MainActivity) getActivity()).getDividerView() != null) {
                    ((MainActivity) getActivity()).getDividerView().setVisibility(View.VISIBLE);
                }
                onShowAdditionalListener.showAdditional(AdditionalModuleType.DESCRIPTION, null);
            }
            if (onActionModeChanged != null) {
                onActionModeChanged.run(null);
            }
            actionMode.finish();
            actionMode = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The search view is rebuilt each time the options menu is created, so its state has to be
        // restored in initSearchView.
        super.onCreateOptionsMenu(menu, inflater);
        initSearchView(menu);
    }

    /**
     * Expanding search hides the add and delete items and disables the drawer. Collapsing clears
     * the text, resets the stored query, shows the items and the drawer again, and reloads.
     */
    protected void initSearchViewListeners(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.search);
        menuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            public boolean onMenuItemActionExpand(MenuItem item) {
                isShowActionBarItems = false;
                showActionBarItems(menu, isShowActionBarItems);
                onShowDrawerListener.showDrawer(false);
                return true;
            }

            public boolean onMenuItemActionCollapse(MenuItem item) {
                ((SearchView) menuItem.getActionView()).setQuery("", true);
                // Reset to null after the text is cleared, so the loader runs again without the
                // old query.
                BMModel.getInstance().setQueryForSearch(null);
                showActionBarItems(menu, true);
                isShowActionBarItems = true;
                // Called without a null check, so initListeners must have run before the menu is
                // created.
                onUpdateCallback.run(null);
                onShowDrawerListener.showDrawer(true);
                return true;
            }
        });
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // While the drawer is open, the add, delete and search items are hidden whatever the
        // search state.
        boolean drawerOpen = BMModel.getInstance().getIsDrawerOpen();
        showActionBarItems(menu, isShowActionBarItems() && !drawerOpen);
        // The drawer listener receives the search state: true when search is collapsed.
        onShowDrawerListener.showDrawer(isShowActionBarItems());
        menu.findItem(R.id.search).setVisible(!drawerOpen);
    }

    /**
     * Each item is looked up first because a menu may lack any of the three.
     */
    protected void showActionBarItems(Menu menu, boolean isShow) {
        if (menu.findItem(R.id.add_bookmark) != null) {
            menu.findItem(R.id.add_bookmark).setVisible(isShow);
        }
        if (menu.findItem(R.id.add_folder) != null) {
            menu.findItem(R.id.add_folder).setVisible(isShow);
        }
        if (menu.findItem(R.id.delete) != null) {
            menu.findItem(R.id.delete).setVisible(isShow);
        }
    }

    protected void initSearchView(final Menu menu) {
        final MenuItem menuItem = menu.findItem(R.id.search);
        // Restores the expanded or collapsed state kept in isShowActionBarItems. This runs before
        // the expand listener is attached, so restoring the state does not clear the query or
        // trigger a reload.
        if (isShowActionBarItems) {
            menuItem.collapseActionView();
        } else {
            menuItem.expandActionView();
        }
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setQueryHint(getActivity().getString(R.string.menu_item_search_hint));
        // Puts the query kept in BMModel back into the view without submitting it.
        searchView.setQuery(BMModel.getInstance().getQueryForSearch(), false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                FlurryAgent.logEvent(Constants.FLURRY_SEARCH_BOOKMARKS);
                // False leaves the default submit handling to SearchView. The list was already
                // updated by onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every text change is stored in BMModel and followed by a reload, and the query
                // survives menu rebuilds there.
                BMModel.getInstance().setQueryForSearch(newText);
                if (onUpdateCallback != null) {
                    onUpdateCallback.run(null);
                }
                return true;
            }
        });
        initSearchViewListeners(menu);
    }

    protected boolean isShowActionBarItems() {
        return isShowActionBarItems;
    }

    /**
     * Callers run on worker threads, so the launch is moved to the main thread.
     */
    protected void openWithBrowser(final BookmarkItemE bookmark) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BMController.openWithBrowser(getActivity(), bookmark);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns no loader at this level.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Does nothing when either the adapter or the cursor is null.
        if (adapter != null && cursor != null) {
            // Cancels a scan still running over the previous cursor. The new task then reads the
            // cursor swapped in just before it.
            if (task != null) {
                task.cancel(true);
            }
            adapter.swapCursor(cursor);
            task = new InitCheckedItemsTask();
            task.execute();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader closes its cursor next, so a scan still reading it stops first.
        if (task != null) {
            task.cancel(true);
        }
        if (adapter != null) {
            // Null detaches the adapter from the cursor that is about to close.
            adapter.swapCursor(null);
        }
    }

    @Override
    public void onDestroy() {
        // Clears the ImageUtils cache when the fragment is destroyed.
        ImageUtils.getInstance().clearCache();
        super.onDestroy();
    }

    /**
     * The latest favourite scan. It is replaced on each load and cancelled on reset.
     */
    private InitCheckedItemsTask task;

    /**
     * Reads each row's favourite flag off the main thread into a list indexed by position, then
     * hands it to the adapter on the main thread; the adapter is assumed to be a
     * BookmarksCursorAdapter. It checks for cancellation between steps so that a superseded scan
     * stops early.
     */
    public class InitCheckedItemsTask extends AsyncTask<Void, Void, Void> {
        // The cursor of this scan, taken on the main thread when onLoadFinished builds the task,
        // so a cursor swapped in later is never read here.
        private final Cursor data = adapter.getCursor();
        /**
         * Filled by position, one Boolean per row that the cursor could move to.
         */
        private final ArrayList<Boolean> itemChecked = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... params) {
            if (!isCancelled()) {
                // Example: with a three-row cursor, positions 0 to 2 are read, and itemChecked
                // ends with three entries, each true only where getItemIsFavorite returned 1.
                for (int position = 0; position < data.getCount(); position++) {
                    if (isCancelled()) {
                        return null;
                    }
                    // A move that fails gives null, and that position adds nothing.
                    Cursor cursor = data.moveToPosition(position) ? data : null;
                    if (isCancelled()) {
                        return null;
                    }
                    if (cursor != null) {
                        // Only a value of 1 counts as favourite. Any other value is stored as
                        // false.
                        itemChecked.add(position, adapter.getItemIsFavorite(cursor) == 1);
                    }
                    if (isCancelled()) {
                        return null;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Only a scan that was not cancelled hands its flags to the adapter and refreshes the
            // list. In the bookmarks module it also registers the list for the context menu, and
            // any failure there is ignored.
            if (!isCancelled()) {
                ((BookmarksCursorAdapter) adapter).initCheckedItems(itemChecked);
                // Redraws the rows with the flags just handed to the adapter.
                adapter.notifyDataSetChanged();
                if (BMModel.getInstance().getCurrentModuleType().getId() == ModuleType.BOOKMARKS.getId()) {
                    try {
                        registerForContextMenu(getListView());
                    } catch (Exception e) {

                    }

                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Only the fragment's own list gets a context menu.
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            boolean isWebBookmark = false;
            try {
                // Loads the row by the adapter's id for the pressed position, to set the header
                // title and pick the item set.
                BookmarkItemE bookmark = BookmarkItemEDao.getItemByID(adapter.getItemId(info.position));

                // Types are compared by index. Bookmark-type items get menu_bookmark, and
                // everything else, including a row whose lookup failed, gets menu_folder.
                if (bookmark.getType().getIndex() == BookmarkItemType.BOOKMARK.getIndex()) {
                    isWebBookmark = true;
                }
                menu.setHeaderTitle(bookmark.getTitle());
            } catch (SQLException e) {
                e.printStackTrace();
            }
            String[] menuItems;
            if (isWebBookmark) {
                menuItems = getResources().getStringArray(R.array.menu_bookmark);
            } else {
                menuItems = getResources().getStringArray(R.array.menu_folder);
            }
            // Each item's id and order are its index in the array.
            for (int i = 0; i < menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        String[] menuItems = getResources().getStringArray(R.array.menu_bookmark);
        // The chosen item's name is read from menu_bookmark at the id's index. The branches below
        // compare that name, ignoring case, with string resources.
        String menuItemName = menuItems[menuItemIndex];
        BookmarkItemE bookmarkToEdit = null;
        try {
            // A database error leaves bookmarkToEdit null.
            bookmarkToEdit = BookmarkItemEDao.getItemByID(adapter.getItemId(info.position));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (menuItemName.equalsIgnoreCase(getString(R.string.change))) {
            FlurryAgent.logEvent(Constants.FLURRY_EDIT_BOOKMARK_OR_FOLDER);
            // The edit dialog gets the item's type and the item itself, and its callback receives
            // the edited BookmarkItemE or null.
            MCreateItemDialogFragment.getNewInstance(new SCallback() {
                @Override
                public void run(final Object value) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // A null result skips both the update and the reload. Otherwise the
                            // update runs on this worker thread and the list reloads afterwards.
                            if (value != null) {
                                BookmarkItemE item = (BookmarkItemE) value;
                                if (item != null) {
                                    try {
                                        BookmarkItemEDao.update(item);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                onUpdateCallback.run(null);
                            }
                        }
                    }).start();
                }
            }, bookmarkToEdit.getType(), bookmarkToEdit).show(getActivity().getSupportFragmentManager(), "createItemDialog");

        }
        if (menuItemName.equalsIgnoreCase(getString(R.string.select))) {
            // getViewByPosition builds a new row when the item is off screen, so the flip then
            // runs on a view that is not shown.
            ImageView icon = (ImageView) getViewByPosition(info.position).findViewById(R.id.image);
            LinearLayout root = (LinearLayout) getViewByPosition(info.position).findViewById(R.id.item_layout);

            // to_middle plays the first half of the flip and from_middle the second. The listener
            // changes the icon between the two.
            Animation animation1 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.to_middle);
            Animation animation2 = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.from_middle);
            icon.setAnimation(animation1);
            icon.startAnimation(animation1);
            if(bookmarkToEdit!=null){
                // Both halves get listeners holding the same two animations, so onAnimationEnd can
                // tell the halves apart by identity.
                animation1.setAnimationListener(new MyAnimationListener(root, icon, bookmarkToEdit.getId(), animation1,
                        animation2));
                animation2.setAnimationListener(new MyAnimationListener(root, icon, bookmarkToEdit.getId(), animation1,
                        animation2));
            }
        }

        if (menuItemName.equalsIgnoreCase(getString(R.string.delete))) {
            if (bookmarkToEdit != null) {
                // Deletes this row together with any rows already ticked. The row goes into a copy
                // of the tick set, so Cancel leaves the ticks as they were.
                Set<Long> ids = new HashSet<Long>(BMModel.getInstance().getTickItems().keySet());
                ids.add(bookmarkToEdit.getId());
                showDeleteConfirmationDialog(R.string.dialog_confirm_delete_message, ids);
            }
        }
        // Unlike open-with, this always shows the chooser, even when a browser is saved. The
        // stored browser list is refreshed first, in the same way.
        if (menuItemName.equalsIgnoreCase(getString(R.string.browser))) {
            try {
                List<ResolveInfo> browsersData = BrowserUtils.getBrowsersData(getActivity());
                Set<String> browserPackageNames = BrowserUtils.getBrowsersPackageNames(browsersData);
                if (BrowserItemEDao.isNeedUpdate(browserPackageNames)) {
                    BrowserItemEDao.merge(BrowserUtils.getBrowserApps(getActivity(), browsersData));
                }
                final BookmarkItemE bookmark = BookmarkItemEDao.getItemByID(adapter.getItemId(info.position));
                MChooseBrowserDialogFragment.getNewInstance(bookmark.getId(), new SCallback() {
                    @Override
                    public void run(final Object value) {
                        if (value != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String packageName = (String) value;
                                        BrowserItemE browser = BrowserItemEDao.getItemByPackage(packageName);
                                        bookmark.setBrowser(browser);
                                        bookmark.setVisitedDate(new Date());
                                        BookmarkItemEDao.update(bookmark);
                                        openWithBrowser(bookmark);
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }).show(getActivity().getSupportFragmentManager(), "chooseItemDialog");
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        // Every selection is reported as handled.
        return true;
    }

    /**
     * Example: with the first visible position 10 and five children, positions 10 to 14 are on
     * screen. Position 12 returns child 2, while position 20 returns a new view made by the
     * adapter that is not attached to the list.
     */
    public View getViewByPosition(int pos) {
        final ListView listView = getListView();
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    // Flips the item icon in two halves and toggles the item's ticked state when the flip ends.
    private class MyAnimationListener implements Animation.AnimationListener {
        private ImageView image;
        private Animation animation1;
        private Animation animation2;
        private long itemID;
        private LinearLayout root;

        /**
         * Holds the row, the icon, the item id and both halves of the flip, so either end can
         * continue or finish the toggle.
         */
        public MyAnimationListener(LinearLayout root, ImageView image, long itemID, Animation animation1,
                                   Animation animation2) {
            this.image = image;
            this.animation1 = animation1;
            this.animation2 = animation2;
            this.itemID = itemID;
            this.root = root;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // An id that is not in the tick map counts as unticked.
            boolean isChecked = false;
            if (BMModel.getInstance().getTickItems().containsKey(itemID)) {
                isChecked = BMModel.getInstance().getTickItems().get(itemID);
            }
            if (animation == animation1) {
                // At the end of the first half, the icon is redrawn for the opposite tick state,
                // so the second half reveals it.
                new ImageWorkerTask().showImage(new BookmarkWorkerTask(itemID, image, !isChecked));
                image.clearAnimation();
                image.setAnimation(animation2);
                image.startAnimation(animation2);

            } else {
                // Ticking stores true and sets the highlight colour. Unticking removes the key and
                // restores the theme's bookmarks_background resource.
                if (!isChecked) {
                    BMModel.getInstance().getTickItems().put(itemID, isChecked ? false : true);
                    root.setBackgroundColor(getResources().getColor(R.color.main_fragment_background_2));
                } else {
                    BMModel.getInstance().getTickItems().remove(itemID);
                    TypedValue typedValue = new TypedValue();
                    getActivity().getApplicationContext().getTheme().resolveAttribute(R.attr.bookmarks_background, typedValue, true);
                    root.setBackgroundResource(typedValue.resourceId);
                }
                // Lets the tick callback open action mode if this was the first tick.
                if (onItemTickedCallback != null) {
                    onItemTickedCallback.run(null);
                }
            }
        }
    }
}
