/*
 * Builds an alert dialog listing a ChooseBrowserCursorAdapter over the cursor from
 * BrowserItemEDao.getBrowsers. Tapping a row passes that row's package string to the static
 * okCallback, and Cancel just closes.
 */
package com.evvovia.bookmark_manager.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvovia.bookmark_manager.component.ChooseBrowserCursorAdapter;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.persistence.dao.BrowserItemEDao;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;

/**
 * Lists the stored active browsers; the chosen browser's package goes to the callback. As in
 * MCreateItemDialogFragment, the callback is kept in a static field.
 */
public class MChooseBrowserDialogFragment extends DialogFragment {

    /**
     * Static, so getNewInstance sets it before the dialog is shown and onCreateDialog reads it.
     * All instances share one value, and the latest getNewInstance call wins.
     */
    private static SCallback okCallback;

    public static MChooseBrowserDialogFragment getNewInstance(long bookmarkId, SCallback okCallback) {
        MChooseBrowserDialogFragment.okCallback = okCallback;
        return new MChooseBrowserDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The adapter starts with no cursor and gets one afterwards. If the query throws
        // SQLException, the stack trace is printed and the dialog opens with an empty list.
        final ChooseBrowserCursorAdapter browsersAdapter = new ChooseBrowserCursorAdapter(getActivity(), null);
        try {
            browsersAdapter.changeCursor(BrowserItemEDao.getBrowsers());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_choose_browser_title)
                .setAdapter(browsersAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (okCallback != null) {
                            // which is the tapped row's position in the adapter. With no callback
                            // set, the tap only closes the dialog.
                            okCallback.run(browsersAdapter.getItemPackage(which));
                        }
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
