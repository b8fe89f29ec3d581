/*
 * Shows a bookmarked page in an in-app WebView, with a right-side drawer holding refresh, stop,
 * add-to-bookmarks and close actions. The fragment is retained, so its list of visited URLs and
 * its back flag outlive view recreation, and onCreateView reloads the latest URL or else the
 * current href from BMModel. A connectivity receiver, registered from onResume until onPause,
 * switches the WebView's cache mode with the network state. Back presses reach onBackPressed
 * through MainActivity's listener and step back through the WebView history, while onPageFinished
 * uses isBack and the view tag to get past about:blank pages.
 */
package com.evvovia.bookmark_manager.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.ext.NavigationDrawerEx;
import com.evvovia.bookmark_manager.component.ext.NonOverSizableWebView;
import com.evvovia.bookmark_manager.component.ext.SplitViewEx;
import com.evvovia.bookmark_manager.fragment.base.MBaseFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.util.LinkedList;

public class MDescriptionFragment extends MBaseFragment {
		
	private LinearLayout addToBookmarks;
	private LinearLayout closePanel;
	private LinearLayout refresh;
	private LinearLayout stop;
	private NavigationDrawerEx drawer;
	private ImageButton openPanel;
	private NonOverSizableWebView webView;
	private ProgressBar progress;
	
	/**
	 * Set by onBackPressed and read in onPageFinished, so a back step that lands on about:blank
	 * keeps going back.
	 */
	private boolean isBack;
	
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
        	ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        	NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        	// When online the cache is used first and the network is the fallback; otherwise pages
        	// come only from the cache.
        	boolean currentNetworkOn = networkInfo != null && networkInfo.isConnectedOrConnecting();

        	if (currentNetworkOn && webView != null) {
        		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    		} else {
    			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
    		}
        }
    };
	
	/**
	 * Most recent URL first: onPageStarted pushes to the front, skipping a URL equal, ignoring
	 * case, to the current front. Example: starting "a" twice pushes it once.
	 */
	private LinkedList<String> urls = new LinkedList<String>();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The retained instance keeps urls and isBack across a configuration change, while
        // onCreateView builds a new WebView.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }
	
    @Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so the pair stays balanced across each
		// resume and pause.
		getActivity().registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
    
    @Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mConnReceiver);
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.screen_description_fragment, container, false);
        
        initComponents(root);
        
        if (urls != null && urls.size() > 0) {
            // pollFirst takes off the latest URL, and onPageStarted pushes it back once the load
            // begins, as the new front then differs from it.
            webView.loadUrl(urls.pollFirst());
        } else {
            // With no history, the current href is validated and loaded; a null or empty href
            // hides the progress bar and loads nothing.
            if (BMModel.getInstance().getCurrentHref(getActivity())!= null && !BMModel.getInstance().getCurrentHref(getActivity()).isEmpty()) {
            	initProgress();
                webView.loadUrl(BMController.validateUrl(BMModel.getInstance().getCurrentHref(getActivity())));
            } else {
                progress.setVisibility(View.GONE);
            }
        }
		
        return root;
    }
	
	@Override
	protected void initComponents(View view) {
		if (getActivity() instanceof MainActivity)
			((MainActivity)getActivity()).setOnBackPressedListener(this);
		
		refresh = (LinearLayout)view.findViewById(R.id.refresh);
		addToBookmarks = (LinearLayout)view.findViewById(R.id.add);
		closePanel = (LinearLayout)view.findViewById(R.id.close);
		stop = (LinearLayout)view.findViewById(R.id.stop);
        drawer = (NavigationDrawerEx) view.findViewById(R.id.drawer_layout);
        openPanel = (ImageButton) view.findViewById(R.id.button_show_panel);
        
        openPanel.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View v) {
        		drawer.openDrawer(Gravity.RIGHT);
			}	
		});
        
        drawer.setDrawerListener(new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {}
			
			@Override
			public void onDrawerOpened(View drawerView) {
        		// The open button fades out over 100 ms, and fill-after keeps it hidden while the
        		// drawer is open. The split view is disabled until the drawer closes.
        		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        		animation.setDuration(100);
        		animation.setFillEnabled(true);
        		animation.setFillAfter(true);
        		openPanel.startAnimation(animation);
        		
        		if(getActivity() instanceof MainActivity){
        			SplitViewEx splitView = ((MainActivity) getActivity()).getSplitView();
        			if(splitView != null){
        				splitView.setEnabled(false);
        			}
        		}
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
        		// The button fades back in over 350 ms, and the split view is enabled again.
        		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        		animation.setDuration(350);
        		animation.setFillEnabled(true);
        		animation.setFillAfter(true);

        		openPanel.startAnimation(animation);
        		
        		if(getActivity() instanceof MainActivity){
        			SplitViewEx splitView = ((MainActivity) getActivity()).getSplitView();
        			if(splitView != null){
        				splitView.setEnabled(true);
        			}
        		}
			}
		});
		
		closePanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NavigationDrawerEx drawer = (NavigationDrawerEx)view.findViewById(R.id.drawer_layout);
				drawer.closeDrawer(Gravity.RIGHT);
			}
		});
		
		refresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The page is reloaded without the cache, then the mode goes back to
				// cache-else-network.
				webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				webView.loadUrl(webView.getUrl());
				webView.reload();
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				drawer.closeDrawer(Gravity.RIGHT);
			}
		});
		
		addToBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.closeDrawer(Gravity.RIGHT);
				// The current page URL is stored in BMModel before the create dialog opens.
				BMModel.getInstance().setCustomBookmarkUrlToAdd(webView.getUrl());
				FlurryAgent.logEvent(Constants.FLURRY_ADD_BOOKMARK);
				MCreateItemDialogFragment.getNewInstance(new SCallback() {
    					@Override
                        public void run(final Object value) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // A null value means the dialog created nothing. Otherwise the
                                    // bookmark is saved on this worker thread.
                                    if (value != null) {
                                        BookmarkItemE item = (BookmarkItemE) value;
                                        BMController.createBookmark(item);  
                                        
                                        // The loader is told on the main thread.
                                        BMApplication.getInstance().getHandler().post(new Runnable() {
											@Override
											public void run() {
												int id = BMModel.getInstance().getCurrentModuleType().getId();
												
												// The loader is looked up by the current module's
												// id, not the MOVE_COPY id, and only while the
												// activity is attached and that loader exists.
												if (getActivity() != null && getActivity().getSupportLoaderManager().getLoader(id) != null) {
													getActivity().getSupportLoaderManager().getLoader(BMModel.getInstance().getCurrentModuleType().getId()).onContentChanged();
												}
											}
										});
                                    } 
                                }
                            }).start();
                        }
                    }, BookmarkItemType.BOOKMARK, null).show(getActivity().getSupportFragmentManager(), "createItemDialog");
			}
		});
		
		stop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.stopLoading();
				drawer.closeDrawer(Gravity.RIGHT);
			}
		});
		
		progress = (ProgressBar)view.findViewById(R.id.progressBar);
        // WebChromeClient reports progress from 0 to 100, and the bar is hidden once the value
        // reaches 99.
        progress.setMax(100);
		
		webView = (NonOverSizableWebView) view.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setLoadWithOverviewMode(true);
        
        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progressValue) {
                progress.setProgress(progressValue);
                if(progressValue >= 99) {
                    progress.setVisibility(View.GONE);
                }
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Resets the progress bar, loads the link in this same view and returns the base
                // class's result.
                initProgress();
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            	if (urls != null && (urls.size() == 0 || !urls.getFirst().equalsIgnoreCase(url))) {
            		urls.push(url);
            	}
            	
            	super.onPageStarted(view, url, favicon);
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                // isBack stays true here, so back steps continue past each blank page until a
                // non-blank page finishes.
                if (isBack && "about:blank".equals(url)) {
                    webView.goBack();
                } else {
                	// Otherwise isBack is cleared: a back step ends here, and a normal load never
                	// set it. The view tag holds the last finished non-blank URL, and a blank page
                	// loads that URL again.
                	isBack = false;
                	if ("about:blank".equals(url) && view.getTag() != null) {
                		view.loadUrl(view.getTag().toString());
                	} else {
                		view.setTag(url);
                	}
                    
                }
            }
        });
	}

	@Override
	public boolean onBackPressed() {
        // Returns true when a WebView history step was taken; false lets the activity handle Back
        // itself.
        if(webView.canGoBack()) {
            webView.goBack();
            isBack = true;
            return true;
        } else {
            return false;
        }
    }
	
	@Override
	protected void initListeners() {}
	
	/**
	 * Called before loads from onCreateView and shouldOverrideUrlLoading; the bar restarts at 0
	 * and becomes visible.
	 */
	private void initProgress() {
        progress.setProgress(0);
        progress.setVisibility(View.VISIBLE);
    }
}
