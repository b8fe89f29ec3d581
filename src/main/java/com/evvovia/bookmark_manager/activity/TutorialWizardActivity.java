/*
 * Shows a swipeable tutorial of full-screen images. A circle indicator follows the pager, and the
 * single button reads "skip" until the last page, where it reads "finish". Leaving through the
 * button or the back key sets the app run counter to 1, which marks the tutorial as seen.
 */
package com.evvovia.bookmark_manager.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.evvovia.bookmark_manager.component.PagerFragmentAdapter;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class TutorialWizardActivity extends FragmentActivity {

    private PagerFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;
    private Button skipFinishButton;
    private int[] content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tutorial_wizard);
        getActionBar().setDisplayHomeAsUpEnabled(false);
        // The is_show dimension chooses the image set: a value above 0 selects the six land_
        // drawables, otherwise the five p_ drawables are used. Resource qualifiers decide which
        // value applies on a given device.
        if (getResources().getDimension(R.dimen.is_show) > 0){
            content = new int[]{
                    R.drawable.land_1_01,
                    R.drawable.land_2_02,
                    R.drawable.land_3_03,
                    R.drawable.land_4_1_04,
                    R.drawable.land_4_2_05,
                    R.drawable.land_5_06
            };
        } else {
            content = new int[]{
                    R.drawable.p_1,
                    R.drawable.p_2,
                    R.drawable.p_3,
                    R.drawable.p_4,
                    R.drawable.p_5

            };
        }
        mAdapter = new PagerFragmentAdapter(getSupportFragmentManager(), content);

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        // The listener is registered through the indicator, which is bound to the pager just
        // above.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last index is count - 1, so with five pages only index 4 shows "finish". The
                // label changes only when a page is selected, never on initial display.
                if (position == mAdapter.getCount() - 1){
                    setButtonTextFinish();
                } else {
                    setButtonTextSkip();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        skipFinishButton = (Button) findViewById(R.id.skip_button);
        skipFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skip and finish are handled the same way, and setting the counter to 1 ends the
                // default-data seeding that BMApplication does while the counter is 0.
                PrefUtil.setAppRunCounter(getApplicationContext(), 1);
                finish();
            }
        });
    }

    public void setButtonTextSkip(){
        skipFinishButton.setText(getString(R.string.tutorial_skip));
    }
    public void setButtonTextFinish(){
        skipFinishButton.setText(getString(R.string.tutorial_finish));
    }

    @Override
    public void onBackPressed() {
        // Leaving with back also marks the tutorial as seen before normal back handling runs.
        PrefUtil.setAppRunCounter(getApplicationContext(), 1);
        super.onBackPressed();
    }
}
