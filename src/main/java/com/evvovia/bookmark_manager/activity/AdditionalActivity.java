/*
 * Hosts one secondary screen: on a large landscape display it closes at once, otherwise it shows
 * the fragment chosen by the shared BMModel module type, passing the launch intent's extras on to
 * it. Below the fragment it requests a banner ad and switches to a static banner image if loading
 * fails, and the lifecycle methods forward pause, resume and destroy to the ad view. Leaving by
 * the Up button or by a back press the fragment does not consume clears the model's folder parent
 * IDs and ticked items before closing.
 */
package com.evvovia.bookmark_manager.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;
import com.evvovia.bookmark_manager.util.FragmentUtils;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdditionalActivity extends BaseActivity {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(PrefUtil.getAppTheme(this));
        setContentView(R.layout.screen_aditional);
        Bundle extras = getIntent().getExtras();
        // On a large screen in landscape the activity finishes without building its views, so
        // adView stays null, and the lifecycle methods check for that.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && isLarge()) {
            finish();
        } else {
            // With no module type set, no fragment is shown and the back listener stays null, so
            // back presses go straight to the default handling.
            if (BMModel.getInstance().getCurrentAdditionalModuleType() != null) {
                // The shown fragment must implement OnBackPressedListener or this cast throws; the
                // field lets it intercept back presses.
                onBackPressedAdditionalListener = (OnBackPressedListener) FragmentUtils.showFragment(this, R.id.aditional_contener, BMModel.getInstance().getCurrentAdditionalModuleType(), extras);
            }
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(true);

            // Final so the ad listener below can switch its visibility.
            final ImageView defBanner;
            defBanner = (ImageView) findViewById(R.id.def_banner);
            defBanner.setClickable(true);
            defBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.ixlaro.bookmarkmanager")));
                }
            });
            adView = (AdView) findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
            // Only one of the two banners is visible at a time: a failed load shows the static
            // image, and a successful one hides it and shows the ad.
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    defBanner.setVisibility(View.VISIBLE);
                    // INVISIBLE keeps the ad's layout space instead of collapsing it.
                    adView.setVisibility(View.INVISIBLE);
                    Log.e("AdFailedToLoad", "AdFailedToLoad");
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    defBanner.setVisibility(View.GONE);
                    adView.setVisibility(View.VISIBLE);
                    Log.e("AdLoad", "AdLoad");
                    super.onAdLoaded();
                }
            });

        }
    }

    @Override
    protected void onPause() {
        // The ad view exists only when the screen did not close at once in onCreate.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    boolean isLarge() {
        // Masks out the size bits of screenLayout, so LARGE and XLARGE pass because their
        // constants are ordered above SMALL and NORMAL.
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up clears the same shared selection state as the back path, then closes without
        // consulting the fragment's back handling.
        if (item.getItemId() == android.R.id.home) {
            BMModel.getInstance().getFoldersParentIDs().clear();
            BMModel.getInstance().getTickItems().clear();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Back goes to the fragment first, and only when it returns false, or there is none, is
        // the shared selection cleared and the activity closed.
        if (onBackPressedAdditionalListener == null || (onBackPressedAdditionalListener != null && !onBackPressedAdditionalListener.onBackPressed())) {
            BMModel.getInstance().getFoldersParentIDs().clear();
            BMModel.getInstance().getTickItems().clear();
            super.onBackPressed();
        }
    }
}
