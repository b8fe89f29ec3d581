/*
 * The main screen: a navigation drawer lists modules, a list pane (R.id.titles) shows the chosen
 * module, and a side pane (R.id.content) shows the "additional" module when the layout has one;
 * otherwise additional modules open in AdditionalActivity. When the layout has a SplitViewEx, the
 * drawer acts as a locked side panel and the split view is shifted sideways as the drawer slides.
 * onCreate sets the theme, shows the current list fragment, loads a banner ad with a fallback
 * image, handles first-run and rate prompts, and restores the side pane. The BMModel singleton
 * holds the shared state: the current module types and the drawer-open flag. Back presses pass
 * through a chain of listeners before a double-press exit.
 */
package com.evvovia.bookmark_manager.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.DrawerArrayAdapter;
import com.evvovia.bookmark_manager.component.ext.SplitViewEx;
import com.evvovia.bookmark_manager.fragment.MCopyOrMoveFragment;
import com.evvovia.bookmark_manager.fragment.MExportFragment;
import com.evvovia.bookmark_manager.fragment.MImportExportFragment;
import com.evvovia.bookmark_manager.fragment.MImportFragment;
import com.evvovia.bookmark_manager.fragment.MImportGoogleDriveFragment;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MImportAndroidBookmarksDialogFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MRateAppDialog;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.model.interfaces.CloseDraver;
import com.evvovia.bookmark_manager.model.interfaces.OnBackPressedListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowAdditionalListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowDrawerListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.model.interfaces.OnSplitViewMove;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.util.Constants;
import com.evvovia.bookmark_manager.util.FileData;
import com.evvovia.bookmark_manager.util.FragmentUtils;
import com.evvovia.bookmark_manager.util.Metrix;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.drive.DriveId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity implements OnShowDrawerListener, OnShowAdditionalListener, CloseDraver, OnSplitViewMove {

    /**
     * onActivityResult compares against this code; a RESULT_OK answer reconnects the import/export
     * fragment's Google API client.
     */
    protected static final int REQUEST_CODE_RESOLUTION = 1;

    /**
     * True when the inflated layout contains R.id.content (two-pane). It starts as true and is
     * recomputed in onCreate after the components are set up, and again in onResume.
     */
    public boolean withAdditional = true;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerArrayAdapter drawerAdapter;

    private FrameLayout content;

    private SplitViewEx contentFrame;
    private View divider;

    /**
     * Set by onDrawerSlide's thresholds, independently of DrawerLayout's own open state, so the
     * title and BMModel flag switch mid-slide.
     */
    private boolean isDrawerOpen = false;
    /**
     * Restored from the "drawer_opened" state and read once by the runnable posted in
     * initComponents to shift the content by the drawer width.
     */
    private boolean needDrawerOpen = false;
    /**
     * True when a split view exists; item clicks then leave the drawer open.
     */
    private boolean isDrawerLocked = false;
    /**
     * Volatile because a background thread clears it 3 s after the first back press, while the UI
     * thread reads it.
     */
    private volatile boolean close;
    /**
     * Start X of the next TranslateAnimation on pre-Honeycomb devices, which cannot set
     * translationX directly.
     */
    private float lastTranslate = 0.0f;
    /**
     * The run counter from PrefUtil must reach this value before the rate dialog is shown.
     */
    private final static int MIN_RUNS_FOR_RATE_DIALOG = 3;
    private int counter;

    private MImportExportFragment importExportFragment;

    private OnBackPressedListener onWebBackPressedListener;
    private OnBackPressedListener onBackPressedListener;
    private SCallback updateNavigationDrawerStateCallback;
    private OnShowProgressDialogListener onShowProgressDialogListener;
    public int task;
    public String parentName;
    public boolean isRestore;
    private List<BookmarkItemE> bookmarks;
    private List<FileData> fileData;
    private DriveId urlFolderId = null;
    private SCallback maximizeContentCallback;
    private HashMap<Long, DriveId> driveMap;
    private int position;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so that the inflated views pick up its
        // attributes.
        setTheme(PrefUtil.getAppTheme(this));
        setContentView(R.layout.screen_main_activity);
        // Also stores the shown fragment as the list back-press listener.
        showListFragment(BMModel.getInstance().getCurrentModuleType());

        getActionBar().setTitle(BMModel.getInstance().getCurrentModuleType().getTitle());
        // On restore, "rotation" is always true, because onSaveInstanceState always writes it, so
        // any open action mode of the list fragment is closed. getFragment yields the titles
        // fragment only while withAdditional is true.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("drawer_opened")) {
                needDrawerOpen = true;
            }
            if (savedInstanceState.getBoolean("rotation")) {
                Fragment currentFragment = getFragment();
                if (currentFragment != null && currentFragment instanceof MBaseListCursorFragment) {
                    ((MBaseListCursorFragment) currentFragment).closeActionMode();
                }
            }
        }
        // A fallback image shown when the ad fails. A click opens the store page through an
        // ACTION_VIEW intent.
        final ImageView defBanner = (ImageView) findViewById(R.id.def_banner);
        defBanner.setClickable(true);
        defBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixlaro.bookmarkmanager")));
            }
        });
        adView = (AdView) findViewById(R.id.adView);
        // Registering the emulator as a test device makes emulator requests receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        adView.loadAd(adRequest);
        // On failure the ad view becomes INVISIBLE, so it keeps its layout space while the
        // fallback image is shown. On success the fallback becomes GONE.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                defBanner.setVisibility(View.VISIBLE);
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

        initActivityComponents();

        // Exposed through getUpdateNavigationDrawerStateCallback. The value must be a Boolean:
        // true opens the drawer and false closes it. A null value fails on unboxing.
        updateNavigationDrawerStateCallback = new SCallback() {
            @Override
            public void run(Object value) {
                boolean state = (Boolean) value;
                if (state) {
                    openDrawer();
                } else {
                    closeDrawer();
                }
            }
        };

        // Decides whether additional modules go into the side pane or a separate activity.
        withAdditional = findViewById(R.id.content) == null ? false : true;

        //Show intro dialog and Run tutorial only for the 1st run of the app.
        if (PrefUtil.getAppRunCounter(getApplicationContext()) == 0) {
            //show android bookmarks import dialog
            MImportAndroidBookmarksDialogFragment.getNewInstance(new SCallback() {
                @Override
                public void run(Object value) {
                   // After the import dialog finishes, the bookmarks loader is told its content
                   // changed so the list reloads.
                   getSupportLoaderManager().getLoader(ModuleType.BOOKMARKS.getId()).onContentChanged();
                }
            }).show(getSupportFragmentManager(), "android_bookmarks_import_dialog");
            startActivity(new Intent(this, TutorialWizardActivity.class));
            // The first run ends here, however the tutorial is left, so the default content is
            // seeded once.
            PrefUtil.setAppRunCounter(getApplicationContext(), 1);
        }
        // Only in two-pane mode, the last additional module stored in BMModel is shown again, with
        // DESCRIPTION as the default. In single-pane mode nothing is launched at startup.
        if (withAdditional) {
            if (BMModel.getInstance().getCurrentAdditionalModuleType() != null) {
                showAdditional(BMModel.getInstance().getCurrentAdditionalModuleType(), null);
            } else {
                showAdditional(AdditionalModuleType.DESCRIPTION, null);
            }
        }


        // The rate dialog needs at least MIN_RUNS_FOR_RATE_DIALOG (3) counted runs and the rate
        // flag still set.
        if ((PrefUtil.getAppRunCounterForDialog(getApplicationContext()) >= MIN_RUNS_FOR_RATE_DIALOG) &&
                (PrefUtil.isRateNeed(getApplicationContext()))) {
            //show RATE US dialog
            MRateAppDialog.getNewInstance().show(getSupportFragmentManager(), "dialog_rate_app");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful resolution triggers the reconnect, and only when an import/export
        // fragment has registered itself through setImportExportFragment.
        if (requestCode == REQUEST_CODE_RESOLUTION && resultCode == RESULT_OK) {
            Log.e("pre", "rr");
            if (importExportFragment != null) {
                Log.e("in", "rr");
                importExportFragment.mGoogleApiClient.connect();
            }
        }

    }

    @Override
    protected void onPause() {
        // The AdView follows the activity lifecycle: it is paused here, resumed in onResume and
        // destroyed in onDestroy.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
        withAdditional = findViewById(R.id.content) == null ? false : true;
        // An intent with EXIT=true finishes the activity as soon as it resumes.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to set needDrawerOpen.
        outState.putBoolean("drawer_opened", mDrawerLayout.isDrawerOpen(mDrawerList));
        outState.putBoolean("rotation", true);
    }
    
    public View getDividerView() {
    	return divider;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // In a single-pane layout content stays null.
        if (findViewById(R.id.content) != null) {
            this.content = (FrameLayout) findViewById(R.id.content);
        }
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        contentFrame = (SplitViewEx) findViewById(R.id.split_view);
        divider = findViewById(R.id.div);
        if (!withAdditional) {
			divider.setVisibility(View.GONE);
		}
		 // When the split view asks to maximize the content, the drawer is closed in landscape
		 // only. In portrait the call does nothing.
		 maximizeContentCallback = new SCallback() {
			 @Override        			
			 public void run(Object value) {
				 if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
					 if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
						 mDrawerLayout.closeDrawer(mDrawerList);
					 }
				 }
			 }				
		 };
			 
        // With a split view the drawer is treated as a docked panel. The transparent scrim keeps
        // the content from being dimmed, because the content is shifted aside instead.
        if (contentFrame != null) {
        	contentFrame.setMaximizeContentCallback(maximizeContentCallback);
            isDrawerLocked = true;
            // disable shadow
            mDrawerLayout.setScrimColor(Color.TRANSPARENT);
            // Posted so the shift runs on the UI queue after the first layout, not during setup,
            // when the drawer's width is still 0.
            mDrawerList.post(new Runnable() {
                @Override
                public void run() {
                    // The shift is 0, or the drawer's full width when it was open before
                    // recreation.
                    float moveFactor = 0;
                    if (needDrawerOpen) {
                        moveFactor = mDrawerList.getWidth();
                    }
                    animateContentFrame(moveFactor);
                }
            });
        } else {
            // Without a split view the drawer is an ordinary overlay that the user may swipe open.
            isDrawerLocked = false;
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mDrawerList);
        }
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                getActionBar().setTitle(BMModel.getInstance().getCurrentModuleType().getTitle());
                BMModel.getInstance().setIsDrawerOpen(false);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getActionBar().setTitle(getString(R.string.app_name));
                BMModel.getInstance().setIsDrawerOpen(true);
                invalidateOptionsMenu(); // creates call to
                // onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The 0.55/0.45 gap gives hysteresis. Sliding from 0 to 0.6 fires "opened" once
                // past 0.55. Moving back to 0.5 changes nothing, and only dropping below 0.45
                // fires "closed". This keeps the title from flickering near the halfway point.
                if (slideOffset > 0.55 && !isDrawerOpen) {
                    onDrawerOpened(drawerView);
                    isDrawerOpen = true;
                } else if (slideOffset < 0.45 && isDrawerOpen) {
                    onDrawerClosed(drawerView);
                    isDrawerOpen = false;
                }
                // The content moves by the revealed part of the drawer. For example, a 300 px
                // drawer at offset 0.5 shifts the content by 150 px.
                float moveFactor = (drawerView.getWidth() * slideOffset);
                animateContentFrame(moveFactor);
            }

        };

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // The drawer rows are copied from FragmentUtils.getDrawerModules(); a click on a row casts
        // the adapter item back to ModuleType.
        drawerAdapter = new DrawerArrayAdapter(this, new ArrayList<ModuleType>(FragmentUtils.getDrawerModules()));
        mDrawerList.setAdapter(drawerAdapter);
    }

    @Override
    public void showDrawer(boolean isShow) {
        mDrawerToggle.setDrawerIndicatorEnabled(isShow);
    }

    /**
     * Does nothing without a split view. Import, export and Drive import fragments get right
     * padding equal to the shift, so their content stays within the part left visible. The buttons
     * are then re-laid for the new width, and the drawer is brought to the front so the moved
     * content does not draw over it.
     */
    private void animateContentFrame(float moveFactor) {
        if (contentFrame != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                contentFrame.setTranslationX(moveFactor);
            } else {
                // A zero-duration animation with fillAfter makes the offset appear at once and
                // stay. lastTranslate supplies the start X for the next call.
                TranslateAnimation anim = new TranslateAnimation(lastTranslate, moveFactor, 0, 0);
                anim.setDuration(0);
                anim.setFillAfter(true);
                contentFrame.startAnimation(anim);
                lastTranslate = moveFactor;
            }
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
			if (fragment instanceof MExportFragment
					|| fragment instanceof MImportFragment
					|| fragment instanceof MImportGoogleDriveFragment) {
				content.setPadding(0, 0, (int) moveFactor, 0);
			}
            setNormalButton();
			mDrawerLayout.bringChildToFront(mDrawerList);
			mDrawerLayout.requestLayout();
		}
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each click logs a Flurry navigation event with the module title. Choosing
                // BOOKMARKS clears any padding left on the side pane. The adapter is notified so
                // the rows are redrawn after the switch.
                ModuleType type = (ModuleType) drawerAdapter.getItem(position);
                Map<String, String> flurryEventParams = new HashMap<String, String>();
                flurryEventParams.put(Constants.FLURRY_APPLICATION_NAVIGATION_MODULE, type.getTitle());
                FlurryAgent.logEvent(Constants.FLURRY_APPLICATION_NAVIGATION, flurryEventParams);
                if (ModuleType.BOOKMARKS.getId() == type.getId()) {
					if (content != null) {
						content.setPadding(0, 0, 0, 0);
					}
				}
                showListFragment(type);
                if (!isDrawerLocked) {
                    mDrawerLayout.closeDrawer(mDrawerList);
                }

                drawerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the indicator with the drawer state restored during onCreate.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showListFragment(ModuleType moduleType) {
        // The cast needs every list fragment that FragmentUtils shows to implement
        // OnBackPressedListener.
        onBackPressedListener = (OnBackPressedListener) FragmentUtils.showFragment(this, R.id.titles, moduleType);
    }

    @Override
    public void onBackPressed() {

        // The back press goes in order to the additional pane, then the web listener, then the
        // list fragment, and stops at the first one that returns true. If no list listener is set,
        // nothing further happens.
        if (onBackPressedAdditionalListener == null ||
                (onBackPressedAdditionalListener != null && !onBackPressedAdditionalListener.onBackPressed())) {

            if (onWebBackPressedListener == null || !onWebBackPressedListener.onBackPressed()) {
                if (onBackPressedListener != null && !onBackPressedListener.onBackPressed()) {
                    // The first unhandled press shows a toast and arms close for 3000 ms. A second
                    // press within that window finishes the activity and kills the process.
                    if (!close) {
                        Toast.makeText(MainActivity.this, R.string.exit, Toast.LENGTH_LONG).show();
                        close = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(3000);
                                    close = false;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } else {
                        finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        }
    }

    @Override
    public void showAdditional(AdditionalModuleType moduleType, final Bundle arguments) {
        if (moduleType != null) {
        	BMModel.getInstance().setCurrentAdditionalModuleType(moduleType);
            if (withAdditional) {
            	Bundle newArguments;
                if (arguments == null) {
                    newArguments = new Bundle();
    			} else {
    				newArguments = arguments;
    			}
                newArguments.putBoolean("SET_NORMAL_BUTTON", true);
                FragmentUtils.showNewFragment(this, R.id.content, BMModel.getInstance().getCurrentAdditionalModuleType(), newArguments);
            } else {
                // The intent carries only the caller's arguments; the module type reaches the
                // other screen only through BMModel.
                Intent intent = new Intent(this, AdditionalActivity.class);
                if (arguments != null) {
                    intent.putExtras(arguments);
                }
                startActivity(intent);
            }
        }
    }

    public boolean isWithAdditional() {
        return withAdditional;
    }

    public SCallback getUpdateNavigationDrawerStateCallback() {
        return updateNavigationDrawerStateCallback;
    }

    public SplitViewEx getSplitView() {
        return contentFrame;
    }

    /**
     * Both helpers check the current state first, so repeated calls do nothing.
     */
    private void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    private void openDrawer() {
        if (mDrawerLayout != null && !mDrawerLayout.isDrawerOpen(mDrawerList)) {
            mDrawerLayout.openDrawer(mDrawerList);
        }
    }

	/**
	 * Returns null in single-pane mode, even when a titles fragment exists.
	 */
	public Fragment getFragment() {
		return withAdditional ? getSupportFragmentManager().findFragmentById(
				R.id.titles) : null;
	}

    /**
     * Sets the web listener that onBackPressed consults second; the list listener is set by
     * showListFragment.
     */
    public void setOnBackPressedListener(OnBackPressedListener onWebBackPressedListener) {
        this.onWebBackPressedListener = onWebBackPressedListener;
    }
    
    /**
     * Kept so that onActivityResult can reconnect this fragment's client after a resolution.
     */
    public void setImportExportFragment(MImportExportFragment importExportFragment) {
    	this.importExportFragment = importExportFragment;
    }

	@Override
	public void closeDraver() {	
		// The drawer is closed only while the drawer layout is on screen.
		if (mDrawerLayout.isShown()) {
			mDrawerLayout.closeDrawer(mDrawerList);
		}
	}

	@Override
	public void onSplitViewMove() {
		setNormalButton();
	}

	
	/**
	 * Uses fragment.getView(), so it needs the export or copy/move fragment's view to exist. Other
	 * fragments in R.id.content are left untouched.
	 */
	public void setNormalButton() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.content);
		if (fragment instanceof MExportFragment) {
			LinearLayout ln = (LinearLayout) fragment.getView().findViewById(R.id.advanced_export);
			buttonControll(ln);
		} else if (fragment instanceof MCopyOrMoveFragment) {
			LinearLayout ln = (LinearLayout) fragment.getView().findViewById(R.id.advanced_copy_move);
			buttonControll(ln);
		}

	}
	
	/**
	 * Same as setNormalButton, but it searches the given view instead of fragment.getView(). The
	 * fragment lookup still decides which button row id is used.
	 */
	public void setNormalButtonEx(View view) {
		Fragment fragment = getSupportFragmentManager().findFragmentById(
				R.id.content);
		if (fragment instanceof MExportFragment) {
			LinearLayout ln = (LinearLayout) view.findViewById(R.id.advanced_export);
			buttonControll(ln);
		} else if (fragment instanceof MCopyOrMoveFragment) {
			LinearLayout ln = (LinearLayout)  view.findViewById(R.id.advanced_copy_move);
			buttonControll(ln);
		}

	}
	
	// lay the buttons out in a row when there is enough room, otherwise in a column
	private void buttonControll(LinearLayout ln) {
		 // The threshold is 300 dp in pixels, compared with the content width minus its right
		 // padding. At density 2 that is 600 px. A 1000 px pane with 300 px padding leaves 700 px,
		 // so the row is horizontal; with 450 px padding it leaves 550 px, so the row turns
		 // vertical.
		 if (Metrix.convertDpToPixel(300) < content.getWidth() - content.getPaddingRight()) {
			 if (ln.getOrientation() == LinearLayout.VERTICAL) {
				 ln.setOrientation(LinearLayout.HORIZONTAL);
			}
		 } else {
			 if (ln.getOrientation() == LinearLayout.HORIZONTAL) {
				 ln.setOrientation(LinearLayout.VERTICAL);
			}
		 }
	}

}
