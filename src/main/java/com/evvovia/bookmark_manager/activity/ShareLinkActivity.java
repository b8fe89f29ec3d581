/*
 * Turns a link shared from another app into a bookmark. A background task reads the sending app's
 * label to use as a folder name, checks and tidies the shared URL and subject, and finds or
 * creates that folder. On the UI thread, the result opens a create-item dialog prefilled with the
 * bookmark. When the user confirms, the bookmark is saved on a worker thread, a toast is shown and
 * the activity finishes. If the result lacks a folder name or a bookmark, it counts as invalid and
 * the activity closes with an invalid-URL toast.
 */
package com.evvovia.bookmark_manager.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.URLUtil;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.sql.SQLException;

public class ShareLinkActivity extends FragmentActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.screen_link_share_activity );

        progressBar = (ProgressBar) findViewById( R.id.progressShare );

        Intent data = getIntent();
        FlurryAgent.logEvent(Constants.FLURRY_EXTERNAL_BOOKMARK_SHARED);
        if ( data != null ) {
			new AsyncTask< Intent, Void, ResultHolder >() {

				@Override
				protected ResultHolder doInBackground( Intent... params ) {
					Intent intent = params[0];

					PackageManager pm = getPackageManager();
					// The sender is the activity's referrer; the intent's package, if any, names
					// this app, the target.
					String appPackageName = null;
					// The package name is only taken from an "android-app" referrer, so for any
					// other referrer it stays null and no app info is expected to be found.
					if ( getReferrer() != null && "android-app".equals( getReferrer().getScheme() ) ) {
						appPackageName = getReferrer().getHost();
					}
					String appName = null;
					ApplicationInfo ai = null;
					try {
						ai = pm.getApplicationInfo( appPackageName, 0 );
					}
					catch ( PackageManager.NameNotFoundException nnfe ) {
					}
					// If no app info was found, the folder name falls back to the unknown_folder
					// string, so a non-null folder name alone does not mean success.
					appName = ai != null ? (String) pm.getApplicationLabel( ai ) : getString( R.string.unknown_folder );

					String action = intent.getAction();
					String type = intent.getType();
					String title = null;
					String url = null;
					BookmarkItemE bookmark = null;

					// Only ACTION_SEND with a MIME type is handled. Any other intent leaves
					// bookmark null, and onPostExecute then shows the invalid-URL toast even
					// though appName is still set.
					if ( action != null && action.equals( Intent.ACTION_SEND ) && type != null ) {
						url = intent.getStringExtra( Intent.EXTRA_TEXT );
						title = intent.getStringExtra( Intent.EXTRA_SUBJECT );
						if ( url != null && URLUtil.isValidUrl( url ) ) {
							if ( title == null ) {
								title = "";
							}
							else
							if ( title.length() >= Constants.BOOKMARK_TITLE_MAX_SIZE ) {
								// A subject at or over the limit is cut to exactly
								// BOOKMARK_TITLE_MAX_SIZE characters. A missing subject becomes an
								// empty title rather than null.
								title = title.substring( 0, Constants.BOOKMARK_TITLE_MAX_SIZE );
							}

							if ( url.endsWith( "/" ) ) {
								url = url.substring( 0, url.length() - 1 );
							}

							try {
								// The folder is matched by title, so shares from the same app
								// reuse the folder with that label. A new folder goes at the root
								// (parent 0), and its id is read after addFolder, which must set
								// it.
								BookmarkItemE curItem = BookmarkItemEDao.getItemByTitle(appName);
								Long id;
								if(curItem == null){
									curItem = new BookmarkItemE(appName, BookmarkItemType.FOLDER, 0L, Integer.toString(R.drawable.folder_blue));
									BookmarkItemEDao.addFolder(curItem);
									id = curItem.getId();
								}
								else{
									id = curItem.getId();
								}
                                bookmark  = new BookmarkItemE(title, url, BookmarkItemType.BOOKMARK, id, Integer.toString(R.drawable.dark_bookmark), true);
							} catch (SQLException e) {
								// Clearing appName is how a database failure is signalled to
								// onPostExecute.
								appName = null;
								e.printStackTrace();
							}
						}
						else {
							appName = null;
						}
					}
					try {
						// Every result, valid or not, is held back by 1.5 seconds before it
						// reaches the UI thread.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return new ResultHolder(appName, bookmark);
				}

				@Override
				protected void onPostExecute(final ResultHolder res) {
					super.onPostExecute(res);
					// Success needs both a folder name and a bookmark. A null bookmark covers both
					// unhandled intents and invalid URLs.
					if ( res.getFolder() != null && res.getBookmark() != null){
						MCreateItemDialogFragment.getNewInstance(new SCallback() {
							@Override
							public void run(final Object value) {
								(new Thread(new Runnable() {
									@Override
									public void run() {
										// A null value from the dialog does nothing, so no toast
										// is shown and the activity stays open.
										if(value != null){
		                                    // The database write runs off the UI thread and its
		                                    // boolean result is ignored. The toast and finish are
		                                    // posted back to the UI thread.
		                                    BMController.createBookmark((BookmarkItemE) value);
		                                    runOnUiThread(new Runnable() {
			                                    @Override
			                                    public void run() {
				                                    Toast.makeText(getApplicationContext(), getString( R.string.url_added, res.getFolder()), Toast.LENGTH_LONG).show();
				                                    finish();
			                                    }
		                                    });
		                                }
									}
								})).start();
							}
						}, BookmarkItemType.BOOKMARK, res.getBookmark()).show(getSupportFragmentManager(), "createItemDialog");
					}
					else {
						Toast.makeText(getApplicationContext(), getString( R.string.invalid_url ), Toast.LENGTH_LONG).show();
						finish();
					}
				}
			}.execute(data);
        }
        else {
            finish();
        }
    }

	/**
	 * Carries the background result to onPostExecute; a null folder or a null bookmark marks the
	 * share as failed.
	 */
	class ResultHolder{
		String folder;
		BookmarkItemE bookmark;

		public BookmarkItemE getBookmark() {
			return bookmark;
		}

		public String getFolder() {
			return folder;
		}

		public ResultHolder(String folder, BookmarkItemE bookmark) {
			this.folder = folder;
			this.bookmark = bookmark;
		}
	}
}
