/*
 * Abstract base for the app's fragments. Subclasses must implement view lookup and listener setup,
 * and back presses report false unless a subclass overrides them.
 */
package com.evvovia.bookmark_manager.fragment.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;

public abstract class MBaseFragment  extends Fragment implements OnBackPressedListener{

    abstract protected void initComponents(View rootView);

    abstract protected void initListeners();

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
