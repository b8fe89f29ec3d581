/*
 * Shows history entries for the model's current module type in a cursor-backed list. The history
 * adapter data is built from that type once per activity creation, and the loader reuses it. The
 * show-content and action-mode callbacks work as in the favourites list. The delete menu item
 * clears all history on a background thread while a progress dialog is shown. Success and failure
 * both end by refreshing the list and dismissing the dialog.
 */
package com.evvovia.bookmark_manager.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.MenuItem;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.BookmarksCursorAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.model.other.HistoryAdapterData;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.MyCursorLoader;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;

public class MHistoryFragment extends MBaseListCursorFragment {

	private HistoryAdapterData adapterData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is not kept across configuration changes, so adapterData is rebuilt with
        // the current module type each time.
        setRetainInstance(false);
        setHasOptionsMenu(true);
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // adapterData is assigned before super.onActivityCreated, so it is already set when that
        // call or any later code reaches onCreateLoader.
        adapterData = new HistoryAdapterData(BMModel.getInstance().getCurrentModuleType());
        super.onActivityCreated(savedInstanceState);
        adapter = new BookmarksCursorAdapter(getActivity(), null);
        adapter.initCallbacks(onOpenWithCallback, onShowContentCallback, onItemTickedCallback);
        setListAdapter(adapter);
    }

    @Override
    protected int getMenuResID() {
        return R.menu.menu_history_action_bar;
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
			case R.id.delete: {
				onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_clearing_history));

				// Clearing runs on a new thread, keeping the database work off the thread that
				// handled the menu click.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							BookmarkItemEDao.clearHistory();
						} catch (SQLException e) {
							// A failed clear leaves history as it was and only posts an error
							// toast.
							e.printStackTrace();
							BMApplication.postToast(BMApplication.getContext().getString(R.string.error_message));
						} finally {
							// The finally block runs on success and on SQLException, so the update
							// callback (when set) and the dialog dismissal always happen after the
							// attempt.
							if (onUpdateCallback != null) {
								onUpdateCallback.run(null);
							}

							onShowProgressDialogListener.dismissProgressDialog();
						}
					}
				}).start();

				result = true;
				break;
			}
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return new MyCursorLoader(getActivity(), adapterData);
	}

}
