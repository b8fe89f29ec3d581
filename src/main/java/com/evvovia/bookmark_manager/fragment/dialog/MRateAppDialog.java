/*
 * A three-button rating prompt whose listeners only write preferences through PrefUtil; Rate also
 * starts a view intent. Each AlertDialog button closes the dialog after its listener runs, and
 * nothing is reported back to the caller.
 */
package com.evvovia.bookmark_manager.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

/**
 * Rate opens the app's store page and stops asking; later restarts the start counter, so the
 * dialog comes back after three more starts; no stops asking.
 */
public class MRateAppDialog extends DialogFragment {

    public static MRateAppDialog getNewInstance() {
        return new MRateAppDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.dialog_rate_title)
                .setMessage(R.string.dialog_rate_message)
                .setPositiveButton(R.string.button_rate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before startActivity, so it is already cleared even
                        // if launching the store page fails.
                        PrefUtil.setRateNeed(getActivity(), false);
                        // The URI is built from the running package name. AppLifecycleTest checks
                        // exactly this data string on the next started activity.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getActivity().getPackageName())));
                    }
                })
                .setNeutralButton(R.string.button_later, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The rate-need flag stays set, so only the restarted counter decides when
                        // the prompt comes back.
                        PrefUtil.setAppRunCounterForDialog(getActivity(), 0);
                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Same preference change as Rate, but no store page is opened.
                        PrefUtil.setRateNeed(getActivity(), false);
                    }
                })
                .create();
    }
}
