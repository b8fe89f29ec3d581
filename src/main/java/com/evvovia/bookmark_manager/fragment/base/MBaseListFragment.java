/*
 * Gives list screens their shared lifecycle wiring. onAttach takes listener interfaces from the
 * host activity, onActivityCreated then calls the initListeners hook, and onCreateOptionsMenu
 * inflates whatever getMenuResID names. The defaults set up no callbacks, give menu id 0 and leave
 * Back unhandled, so each subclass overrides only what it needs.
 */
package com.evvovia.bookmark_manager.fragment.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.MenuInflater;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.base.BaseCursorAdapter;
import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowAdditionalListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;

/**
 * Base of the list screens. The host activity must show progress dialogs; only a host that shows
 * additional modules sets onShowAdditionalListener. Subclasses build their callbacks in
 * initListeners, which runs once the activity exists.
 */
public abstract class MBaseListFragment extends ListFragment implements OnBackPressedListener {
    /**
     * The base class assigns only the two listener fields, in onAttach; adapter and
     * onShowContentCallback are left for subclasses to set.
     */
    protected BaseCursorAdapter adapter;
    protected SCallback onShowContentCallback;
    protected OnShowAdditionalListener onShowAdditionalListener;
    protected OnShowProgressDialogListener onShowProgressDialogListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The unchecked cast throws ClassCastException at attach time if the host does not
        // implement OnShowProgressDialogListener.
        onShowProgressDialogListener = (OnShowProgressDialogListener) activity;
        // For any other host this field stays null, so subclasses must null-check it before use.
        if (activity instanceof OnShowAdditionalListener) {
            onShowAdditionalListener = (OnShowAdditionalListener) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after super.onActivityCreated, so the host activity's onCreate has finished before
        // subclasses build their callbacks.
        initListeners();
    }

    /**
     * Only screens that call setHasOptionsMenu(true) get here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // 0 is not a valid menu resource, so a subclass that turns the options menu on must also
        // override getMenuResID.
        inflater.inflate(getMenuResID(), menu);
    }

    protected void initListeners() {
    }

    protected int getMenuResID() {
        return 0;
    }

    protected boolean isRootBookmarkDerictory() {
        // An empty parent-ID list in the shared BMModel singleton counts as being at the root.
        return BMModel.getInstance().getBookmarksParentIDs().size() == 0;
    }

    @Override
    public boolean onBackPressed() {
        // Returns false by default; subclasses that handle Back themselves override it.
        return false;
    }
}
