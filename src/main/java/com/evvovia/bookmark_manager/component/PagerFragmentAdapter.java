/*
 * Feeds a fragment pager one TutorialWizardFragment per entry of the content array. Only the
 * array's length is used, read once at construction to fix the page count.
 */
package com.evvovia.bookmark_manager.component;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.evvovia.bookmark_manager.fragment.TutorialWizardFragment;

public class PagerFragmentAdapter extends FragmentPagerAdapter {
    private int mCount;
    private int[] content;

    public PagerFragmentAdapter(FragmentManager fm, int[] content) {
        super(fm);
        this.content = content;
        this.mCount = content.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Logs the position and its remainder modulo the array length; the page built receives the
        // raw position.
        Log.e("pos", position + " " +position % content.length);
        return TutorialWizardFragment.newInstance(position);
    }
    @Override
    public int getCount() {
        return mCount;
    }
}
