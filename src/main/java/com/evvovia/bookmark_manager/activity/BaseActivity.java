/*
 * Shared base for the app's activities: it shows and dismisses a progress dialog fragment under
 * one tag, and keeps BMModel's current activity pointing at the most recently started screen. A
 * static count of started activities lets that pointer be cleared only when the last one stops.
 * Subclasses override the two empty init hooks, which initActivityComponents runs in order.
 */
package com.evvovia.bookmark_manager.activity;

import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.fragment.dialog.ProgressDialogFragment;
import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;

public abstract class BaseActivity extends FragmentActivity implements OnShowProgressDialogListener {

    /**
     * Static, so all subclasses share one count of activities between onStart and onStop.
     */
    private static int activityCount = 0;

    private String progressDialogMessage;

    protected OnBackPressedListener onBackPressedAdditionalListener;

    protected void initActivityComponents() {
        initComponents();
        initListeners();
    }

    protected void initComponents() {
    }

    protected void initListeners() {
    }

    @Override
    public void showProgressDialog(String message) {
        progressDialogMessage = message;
        ProgressDialogFragment progressDialog = ProgressDialogFragment.newInstance(progressDialogMessage);
        // The tag is how dismissProgressDialog finds the dialog later.
        progressDialog.show(getSupportFragmentManager().beginTransaction(), "progressDialog");
    }

    @Override
    public void dismissProgressDialog() {
        // May be called from any thread, so the lookup and dismiss are posted to the UI thread; a
        // task may end while the screen is stopped, after its state was saved.
        runOnUiThread(new Runnable() {
            public void run() {
                ProgressDialogFragment progressDialog = (ProgressDialogFragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
                if (progressDialog != null) {
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        BMModel.getInstance().setCurrentActivity(this);
        activityCount++;
    }


    @Override
    protected void onStop() {
        activityCount--;
        // Another started activity has already set itself as current, so the pointer is cleared
        // only when none remain.
        if (activityCount == 0) {
            BMModel.getInstance().setCurrentActivity(null);
        }
        super.onStop();
    }

    @Override
    public void recreate() {
        // Below Honeycomb, recreating is done by relaunching the same intent and finishing this
        // instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            super.recreate();
        } else {
            startActivity(getIntent());
            finish();
        }

    }
}
