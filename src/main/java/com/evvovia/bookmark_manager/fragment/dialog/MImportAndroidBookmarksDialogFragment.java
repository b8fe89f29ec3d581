/*
 * Asks a yes/cancel question. Yes starts a new thread that imports through
 * AndroidBookmarksManager.getDefaultBookmarks and then posts the callback to the main thread. The
 * callback is fixed when the dialog is built, and the activity when yes is tapped, so the worker
 * keeps both after the dialog has closed.
 */
package com.evvovia.bookmark_manager.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvovia.bookmark_manager.manager.AndroidBookmarksManager;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.ixlaro.bookmarkmanager.lite.R;

/**
 * Asks whether to import the Android browsers' bookmarks. Yes imports them on a worker thread and
 * then runs the callback, when one is given, on the main thread.
 */
public class MImportAndroidBookmarksDialogFragment extends DialogFragment {

    /**
     * One static value is shared by all instances; the latest getNewInstance call wins.
     */
    private static SCallback okCallback;

    public static MImportAndroidBookmarksDialogFragment getNewInstance(SCallback okCallback) {
        MImportAndroidBookmarksDialogFragment.okCallback = okCallback;
        return new MImportAndroidBookmarksDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Copied into a final local so the anonymous listeners can capture it. A later
        // getNewInstance call does not change the callback of a dialog already built.
        final SCallback callback = okCallback;
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_import_android_bookmarks_title)
                .setMessage(R.string.dialog_import_android_bookmarks_message)
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Read on the main thread during the click while the fragment is still
                        // attached. The worker uses this reference, not getActivity, after the
                        // dialog is dismissed.
                        final Activity activity = getActivity();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The import blocks the worker thread, not the UI. If it throws,
                                // the thread ends and the callback is not run.
                                AndroidBookmarksManager.getDefaultBookmarks(activity);
                                if (callback != null) {
                                    // runOnUiThread posts the callback to the main thread, so it
                                    // runs after the import has finished and may touch views.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callback.run(null);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
                })
                .setNegativeButton(R.string.button_cancel, null)
                .create();
    }
}
