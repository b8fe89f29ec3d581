/*
 * Shows one tutorial page as a bare ImageView. newInstance stores the page position in the
 * arguments bundle, and onCreateView reads it back to index one of two image sets.
 */
package com.evvovia.bookmark_manager.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlaro.bookmarkmanager.lite.R;

/**
 * One tutorial page. It picks its image by position from the same two sets, and by the same
 * R.dimen.is_show test, as TutorialWizardActivity.
 */
public class TutorialWizardFragment extends Fragment {

    /**
     * The landscape set has six pages and the portrait set five. A position is applied to
     * whichever set is active, so it must be below that set's length.
     */
    private static final int[] LAND_IMAGES = {R.drawable.land_1_01, R.drawable.land_2_02, R.drawable.land_3_03,
            R.drawable.land_4_1_04, R.drawable.land_4_2_05, R.drawable.land_5_06};
    private static final int[] PORTRAIT_IMAGES = {R.drawable.p_1, R.drawable.p_2, R.drawable.p_3, R.drawable.p_4,
            R.drawable.p_5};

    public static TutorialWizardFragment newInstance(int position) {
        TutorialWizardFragment fragment = new TutorialWizardFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDimension returns pixels, so any positive is_show value picks the six landscape
        // images, and zero or below picks the five portrait ones.
        int[] images = getResources().getDimension(R.dimen.is_show) > 0 ? LAND_IMAGES : PORTRAIT_IMAGES;
        ImageView image = new ImageView(getActivity());
        image.setImageResource(images[getArguments().getInt("position")]);
        return image;
    }
}
