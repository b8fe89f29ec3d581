/*
 * Shows favourite bookmarks in a list whose cursor comes from a loader built on a new
 * FavoritesAdapterData. After the activity is created it builds the adapter and hands it the
 * open-with, show-content and tick callbacks. initListeners assigns this fragment's show-content
 * and action-mode callbacks, then calls the base version. The add-bookmark menu item opens a
 * creation dialog, stores its result as a favourite and runs the update callback; every other item
 * goes to the base class.
 */
package com.evvovia.bookmark_manager.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.BookmarksCursorAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.model.other.FavoritesAdapterData;
import com.evvovia.bookmark_manager.util.MyCursorLoader;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

public class MFavoritesFragment extends MBaseListCursorFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        adapter = new BookmarksCursorAdapter(getActivity(), null);
        // The adapter receives the callback objects held in these fields right now, so they must
        // already be assigned when this line runs.
        adapter.initCallbacks(onOpenWithCallback, onShowContentCallback, onItemTickedCallback);
        setListAdapter(adapter);
    }

	@Override
	protected void initListeners() {
        onShowContentCallback = new SCallback() {
            @Override
            public void run(Object result) {
                // The integer result is used as the item position to look up its href. The href is
                // stored in the model before the description module is shown.
                BMModel.getInstance().setCurrentHref(adapter.getItemHref((Integer)result), getActivity());
                onShowAdditionalListener.showAdditional(AdditionalModuleType.DESCRIPTION, null);
            }
        };

        onActionModeChanged = new SCallback() {
            @Override
            public void run(Object result) {
                // The size-changing flag stays raised only while notifyDataSetChanged runs, then
                // is cleared before the selector changes.
                BMModel.getInstance().setSizeChanging(true);
                adapter.notifyDataSetChanged();
                BMModel.getInstance().setSizeChanging(false);
                adapter.changeSelector();
            }
        };

		super.initListeners();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
			case R.id.add_bookmark: {
                FlurryAgent.logEvent(Constants.FLURRY_ADD_BOOKMARK);
                MCreateItemDialogFragment createItemDialog = MCreateItemDialogFragment.getNewInstance(new SCallback() {
                    @Override
                    public void run(Object result) {
                        // A null dialog result skips creation and the update callback.
                        if (result != null) {
                            BookmarkItemE bookmarkItem = (BookmarkItemE) result;
                            // Parent ID 0 and the favourite flag are set before saving, so the
                            // created bookmark matches what this list loads.
                            bookmarkItem.setParentID(0l);
                            bookmarkItem.setIsFavorite(true);
                            BMController.createBookmark(bookmarkItem);
                            onUpdateCallback.run(null);
                        }
                    }
                }, BookmarkItemType.BOOKMARK, null);
                createItemDialog.show(getActivity().getSupportFragmentManager(), "createItemDialog");
				result = true;
				break;
			}
			default:
				// Unhandled items fall through to the base class, whose return value is passed on.
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Each loader creation builds a fresh FavoritesAdapterData, so no query state is kept
		// between loaders.
		return new MyCursorLoader(getActivity(), new FavoritesAdapterData());
	}

    @Override
    protected int getMenuResID() {
        return R.menu.menu_favorites_action_bar;
    }
}
