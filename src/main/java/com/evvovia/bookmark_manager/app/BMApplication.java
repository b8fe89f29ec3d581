/*
 * Sets up the process at start. It stores itself as a static instance, routes every uncaught
 * exception to a handler that exits, and creates the model singleton, the app directory structure
 * and Flurry. While the run counter is still 0, it seeds the database with two default folders and
 * six bookmarks and stores a starting URL. It also counts process starts for a dialog counter, and
 * offers static access to the app context and to a toast helper that posts to the main thread.
 */
package com.evvovia.bookmark_manager.app;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evvovia.bookmark_manager.manager.FileManager;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.sql.SQLException;

public class BMApplication extends Application {
    /**
     * Cached lazily by getContext from the instance set in onCreate.
     */
    private static Context context;
    /**
     * Created in onCreate on the main thread, so anything posted through it runs there.
     */
    private Handler handler;
    private static BMApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed as the default handler, so an uncaught exception on any thread ends up in
        // handleUncaughtException, which kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                handleUncaughtException(thread, e);
            }
        });
        BMModel.getInstance();
        FileManager.getInstance().updateApplicationDirStructure();

	    handler = new Handler();

        // Flurry
        FlurryAgent.setLogEnabled(false);  
        FlurryAgent.init(this, Constants.FLURRY_API_KEY);
	    // The counter stays 0 until the main screen first starts the tutorial. Until then, this
	    // block runs on every process start.
	    if (PrefUtil.getAppRunCounter(getContext()) == 0){
            try {
                BookmarkItemE newsFolder = new BookmarkItemE(getString(R.string.folder_news), BookmarkItemType.FOLDER, 0L, Integer.toString(R.drawable.folder_blue));
                BookmarkItemE appsFolder = new BookmarkItemE(getString(R.string.folder_apps), BookmarkItemType.FOLDER, 0L, Integer.toString(R.drawable.folder_blue));
                // The folders are inserted first because the bookmarks below read
                // newsFolder.getId() and appsFolder.getId() as their parents, which requires
                // addFolder to have assigned ids.
                BookmarkItemEDao.addFolder(newsFolder);
                BookmarkItemEDao.addFolder(appsFolder);

                BookmarkItemE newsBookmark1 = new BookmarkItemE(getString(R.string.bookmark_news_name_1), getString(R.string.bookmark_news_url_1), BookmarkItemType.BOOKMARK, newsFolder.getId(), Integer.toString(R.drawable.dark_bookmark), true);
                BookmarkItemE newsBookmark2 = new BookmarkItemE(getString(R.string.bookmark_news_name_2), getString(R.string.bookmark_news_url_2), BookmarkItemType.BOOKMARK, newsFolder.getId(), Integer.toString(R.drawable.dark_bookmark), true);
                BookmarkItemE appsBookmark1 = new BookmarkItemE(getString(R.string.bookmark_apps_name_1), getString(R.string.bookmark_apps_url_1), BookmarkItemType.BOOKMARK, appsFolder.getId(), Integer.toString(R.drawable.dark_bookmark), true);
                BookmarkItemE appsBookmark2 = new BookmarkItemE(getString(R.string.bookmark_apps_name_2), getString(R.string.bookmark_apps_url_2), BookmarkItemType.BOOKMARK, appsFolder.getId(), Integer.toString(R.drawable.dark_bookmark), true);
                BookmarkItemE appsBookmark3 = new BookmarkItemE(getString(R.string.bookmark_apps_name_3), getString(R.string.bookmark_apps_url_3), BookmarkItemType.BOOKMARK, appsFolder.getId(), Integer.toString(R.drawable.dark_bookmark), true);
                // Parent 0L places this bookmark at the root, beside the two folders.
                BookmarkItemE esBookmark = new BookmarkItemE(getString(R.string.bm_title), getString(R.string.bm_url), BookmarkItemType.BOOKMARK, 0L, Integer.toString(R.drawable.dark_bookmark), true);

                BookmarkItemEDao.addBookmark(newsBookmark1);
                BookmarkItemEDao.addBookmark(newsBookmark2);
                BookmarkItemEDao.addBookmark(appsBookmark1);
                BookmarkItemEDao.addBookmark(appsBookmark2);
                BookmarkItemEDao.addBookmark(appsBookmark3);
                BookmarkItemEDao.addBookmark(esBookmark);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            // The starting URL is saved to preferences even if the inserts above failed.
            BMModel.getInstance().setCurrentHref(getString(R.string.bm_url), getContext());
        }
        // Incremented on every process start, whatever the tutorial counter holds.
        PrefUtil.setAppRunCounterForDialog(getContext(), PrefUtil.getAppRunCounterForDialog(getContext())+1);

    }

    public void handleUncaughtException (Thread thread, Throwable e)
    {
    	e.printStackTrace();
    	// After a crash the rating prompt is turned off, and System.exit(2) ends the process, so
    	// no other handler sees the exception.
    	PrefUtil.setRateNeed(getApplicationContext(), false);
    	Log.e("Crash", "556");
    	System.exit(2); // kill off the crashed app
    }
    
    /**
     * This only works once onCreate has set instance; before that, getInstance() returns null.
     */
    public static Context getContext(){
        if(context == null){
            context = getInstance().getApplicationContext();
        }
        return context;
    }
    
    public static BMApplication getInstance(){
    	return instance;
    }
    
	/**
	 * Can be called from any thread, because the toast is shown through the main-thread handler.
	 */
	public static void postToast( final String text, final int length ) {
		BMApplication.getInstance().getHandler().post( new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText( getInstance(), text, length ).show();
			}
		});
	}
	
	public static void postToast( final String text ) {
		postToast( text, Toast.LENGTH_SHORT );
	}
	
	/**
	 * The fallback Handler binds to the looper of the calling thread.
	 */
	public Handler getHandler() {
		if(handler == null) {
			handler = new Handler();
		}
		return handler;
	}
}
