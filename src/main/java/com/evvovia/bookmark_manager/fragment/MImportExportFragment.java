/*
 * Runs the import/export screen, wiring buttons for local backup and restore, file import, HTML
 * and URL export, device bookmark import and export, and Drive import and export. Backup
 * serializes every bookmark to a file on a worker thread. Restore reads that file back, groups the
 * items by parent id and rebuilds the tree through BMController, posting the progress dialog and
 * toast back to the UI thread. The two Drive buttons record a direction and connect the shared
 * GoogleApiClient. onConnected then finds a "Bookmark Manager" folder in the Drive root, creating
 * it on the first miss, and passes its encoded DriveId to the export or import module through the
 * host activity.
 */
package com.evvovia.bookmark_manager.fragment;

import android.app.Activity;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.component.ext.ImportExportButtonEx;
import com.evvovia.bookmark_manager.fragment.base.MBaseFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MImportAndroidBookmarksDialogFragment;
import com.evvovia.bookmark_manager.manager.FileManager;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.interfaces.OnShowAdditionalListener;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.evvovia.bookmark_manager.util.SerializationUtils;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.File;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

/**
 * Serves as its own connection and failure listener, so one client instance carries the whole
 * Drive flow from button press to disconnect.
 */
public class MImportExportFragment extends MBaseFragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = MBaseFragment.class.getName();

	/**
	 * Passed to startResolutionForResult, so the activity gets this value back when the resolution
	 * screen finishes.
	 */
	protected static final int REQUEST_CODE_RESOLUTION = 1;

	/**
	 * True makes the next successful folder lookup open export, false opens import; each Drive
	 * button sets it just before connecting, and the result callback reads it.
	 */
	private boolean isGoogleExport = true;
	/**
	 * Set when a lookup finds no folder, so the next onConnected creates one instead of querying;
	 * cleared as soon as the creation result arrives, whatever its status.
	 */
	private boolean isFolderMissing;

	private ImportExportButtonEx importButton;
	private ImportExportButtonEx backup;
	private ImportExportButtonEx restore;
	private ImportExportButtonEx exportUrl;
	private ImportExportButtonEx exportHtml;
	private ImportExportButtonEx importAndroidBookmarks;
	private ImportExportButtonEx exportAndroidBookmarks;
	private ImportExportButtonEx exportGoogleDrive;
	private ImportExportButtonEx importGoogleDrive;
	
	/**
	 * The pressed drawable marks the option whose module is shown; the unpressed one resets the
	 * others.
	 */
	private Drawable unPressed;
	private Drawable pressed;
	
	private MainActivity mainActivity;
	
	private OnShowProgressDialogListener onShowProgressDialogListener;
	private OnShowAdditionalListener onShowAdditionalListener;
	/**
	 * Built once in initComponents and returned unchanged by getGoogleApiClient, which the Drive
	 * helpers use.
	 */
	public GoogleApiClient mGoogleApiClient;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts throw ClassCastException unless the host activity implements both listener
		// interfaces.
		onShowProgressDialogListener = (OnShowProgressDialogListener) activity;
		onShowAdditionalListener = (OnShowAdditionalListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_import_export_fragment, container, false);

		// Must run before initListeners, because the listeners are attached to the button fields
		// filled here.
		initComponents(view);
		initListeners();

		return view;
	}

	@Override
	protected void initComponents(View view) {

		pressed = getActivity().getResources().getDrawable(R.drawable.btn_grey_pressed);

		backup = (ImportExportButtonEx) view.findViewById(R.id.backup);
		restore = (ImportExportButtonEx) view.findViewById(R.id.restore);
		importButton = (ImportExportButtonEx) view.findViewById(R.id.import_);
		exportUrl = (ImportExportButtonEx) view.findViewById(R.id.export_url);
		exportHtml = (ImportExportButtonEx) view.findViewById(R.id.export_html);
		exportAndroidBookmarks = (ImportExportButtonEx) view.findViewById(R.id.export_android_bookmarks);
		importAndroidBookmarks = (ImportExportButtonEx) view.findViewById(R.id.import_android_bookmarks);
		importGoogleDrive = (ImportExportButtonEx)view.findViewById(R.id.import_google_drive);
		exportGoogleDrive = (ImportExportButtonEx)view.findViewById(R.id.export_google_drive);

		unPressed = getResources().getDrawable(R.drawable.btn_grey);
		// Requires the host to be MainActivity; stateButton and the restore result use this
		// reference.
		mainActivity = (MainActivity) getActivity();

		// The client survives a view rebuild while the fragment instance lives, so it is built
		// only the first time.
		if (mGoogleApiClient == null) {

			// Building does not connect; connect is called only from the two Drive buttons.
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
					.addApi(Drive.API)
					.addScope(new Scope("https://www.googleapis.com/auth/drive.file"))
					.addScope(new Scope("https://www.googleapis.com/auth/drive.appdata"))
					.addScope(new Scope("https://www.googleapis.com/auth/datastoremobile"))
					.addScope(Drive.SCOPE_APPFOLDER)
					.addScope(Drive.SCOPE_FILE)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this).build();
		}
	}

	@Override
	public void onResume() {
		// Clears any highlight left from before, so no option looks selected when the screen comes
		// back.
		setUnPressedAll();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Ends any connection still open, for example one left waiting on a failed lookup or a
		// resolution.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}

	/**
	 * Covers only the six buttons that stateButton or the device export can highlight; backup,
	 * restore and the device import are never given the pressed drawable.
	 */
	private void setUnPressedAll() {
		exportGoogleDrive.setBackground(unPressed);
		exportUrl.setBackground(unPressed);
		exportHtml.setBackground(unPressed);
		importGoogleDrive.setBackground(unPressed);
		importButton.setBackground(unPressed);
		exportAndroidBookmarks.setBackground(unPressed);
	}

	@Override
	protected void initListeners() {

		importGoogleDrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			isGoogleExport = false;
				// Connection is asynchronous; the flow continues in onConnected or
				// onConnectionFailed.
				mGoogleApiClient.connect();
			FlurryAgent.logEvent(Constants.FLURRY_IMPORT_GOOGLE_DRIVE);
			}
			});

		exportGoogleDrive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			isGoogleExport = true;
				mGoogleApiClient.connect();
			FlurryAgent.logEvent(Constants.FLURRY_EXPORT_GOOGLE_DRIVE);
			}
			});

		backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			FlurryAgent.logEvent(Constants.FLURRY_BACKUP);
			onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_backuping));
			// Taken on the UI thread: the worker still reaches it if the fragment is detached meanwhile.
			final Activity activity = getActivity();

			new Thread(new Runnable() {
				@Override
				public void run() {

					// Starts as the success message and becomes the error message only on
					// SQLException. The finally block posts the toast and dismisses the dialog for
					// any outcome, even when another exception then ends the thread.
					int done = R.string.backup_completed;
					try {

						List<BookmarkItemE> data = BookmarkItemEDao.getAllItems();

						// Target is the backup directory, a separator and the backup file name;
						// restore reads the same path.
						SerializationUtils.saveObject(data, FileManager.getInstance().getAbsolutePathToBackup() + File.separator + activity.getString(R.string.file_name_backup));

					} catch (SQLException e) {
						e.printStackTrace();
						done = R.string.error_message;
					} finally {

						final int message = done;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							onShowProgressDialogListener.dismissProgressDialog();
								Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			}).start();
			}
		});
		
		restore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FlurryAgent.logEvent(Constants.FLURRY_RESTORE);
			onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_restoring));
			// Taken on the UI thread: the worker still reaches it if the fragment is detached meanwhile.
			final Activity activity = getActivity();

			new Thread(new Runnable() {
				@Override
				public void run() {

					// A TreeMap keeps parent ids sorted, so firstKey below is the smallest parent
					// id present.
					final TreeMap<Long, List<BookmarkItemE>> data = new TreeMap<>();
					final List<BookmarkItemE> restoredData = SerializationUtils.loadSerializedObject(new File(FileManager.getInstance().getAbsolutePathToBackup() + File.separator + activity.getString(R.string.file_name_backup)));

					// A null result and an empty list both lead to the no_backup toast, and the
					// database is left untouched.
					if (restoredData != null && restoredData.size() > 0) {

						// group restored items by their parent id
						for (BookmarkItemE restoredBookmarkItem : restoredData) {

							// Example: items A and B with parent 0 and C with parent 5 give {0=[A,
							// B], 5=[C]}, and firstKey is 0.
							if (data.containsKey(restoredBookmarkItem.getParentID())) {

								data.get(restoredBookmarkItem.getParentID()).add(restoredBookmarkItem);
							} else {

								List<BookmarkItemE> list = new LinkedList<>();
								list.add(restoredBookmarkItem);

								data.put(restoredBookmarkItem.getParentID(), list);
							}
						}

						int done = R.string.restore_completed;
						try {
							// Existing items are removed first, so afterwards the database holds
							// only the backup contents. The stored device-bookmarks folder id is
							// reset to -1.
							BookmarkItemEDao.deleteAllItems();
							PrefUtil.setAndroidBookmarksFolderId(activity, -1L);
							// Rebuilding starts from the smallest parent id, passed twice,
							// together with the whole grouped map.
							BMController.restore(data.firstKey(), data.firstKey(), data);
						} catch (SQLException e) {
							e.printStackTrace();
							done = R.string.error_message;
						} finally {
							final int message = done;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
								onShowProgressDialogListener.dismissProgressDialog();
									Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
								// Set inside finally, so the activity flag is raised after both a
								// successful and a failed restore.
								mainActivity.isRestore = true;
								}
							});
						}
					} else {

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(activity, R.string.no_backup, Toast.LENGTH_SHORT).show();
							onShowProgressDialogListener.dismissProgressDialog();
							}
						});
					}
				}
			}).start();
			}
		});
		
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			FlurryAgent.logEvent(Constants.FLURRY_IMPORT);
			// Without the listener nothing opens and no button is highlighted.
			if (onShowAdditionalListener != null) {

				onShowAdditionalListener.showAdditional(AdditionalModuleType.IMPORT, null);
					// Highlights this button, clears the others and closes the drawer.
					stateButton(importButton);
				}
			}
		});

		exportHtml.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			FlurryAgent.logEvent(Constants.FLURRY_EXPORT_HTML);
			if (onShowAdditionalListener != null) {
					Bundle bundle = new Bundle();
					bundle.putString(Constants.EXPORT_TYPE, Constants.HTML_EXPORT_TYPE);

					onShowAdditionalListener.showAdditional(AdditionalModuleType.EXPORT, bundle);
					stateButton(exportHtml);
				}
			}
		});
		
		exportUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			FlurryAgent.logEvent(Constants.FLURRY_EXPORT_URL);
			
			if (onShowAdditionalListener != null) {

					Bundle bundle = new Bundle();
					bundle.putString(Constants.EXPORT_TYPE, Constants.URL_EXPORT_TYPE);
					// Only URL export adds this flag; HTML export sends just its type.
					bundle.putBoolean(Constants.IS_EXPORT_URL, true);

					onShowAdditionalListener.showAdditional(AdditionalModuleType.EXPORT, bundle);
					stateButton(exportUrl);
				}
			}
		});

		exportAndroidBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {


			FlurryAgent.logEvent(Constants.FLURRY_EXPORT_ANDROID_BOOKMARKS);
				Bundle bundle = new Bundle();
				bundle.putString(Constants.EXPORT_TYPE, Constants.DEFAULT_EXPORT_TYPE);

				// Unlike the other module buttons, there is no null check, and the highlight is
				// set inline without stateButton, so the drawer is not closed here.
				onShowAdditionalListener.showAdditional(AdditionalModuleType.EXPORT, bundle);
				setUnPressedAll();
				exportAndroidBookmarks.setBackground(pressed);
			}
		});

		importAndroidBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			FlurryAgent.logEvent(Constants.FLURRY_IMPORT_ANDROID_BOOKMARKS);
				// Opens the device import dialog with a null argument; no button is highlighted
				// for it.
				MImportAndroidBookmarksDialogFragment.getNewInstance(null)
						.show(getActivity().getSupportFragmentManager(), "android_bookmarks_import_dialog");
			}
		});
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Runs on every successful connect; on first use the client reconnects after a missing
		// folder, so this runs once to query and again to create.
		findOrCreateFolder();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "GoogleApiClient connection suspended");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(TAG, "GoogleApiClient connection failed: " + connectionResult.toString());
		// With no resolution, Play services shows its own error dialog, and the flow stops with
		// the client unconnected.
		if (!connectionResult.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), getActivity(), 0).show();
			return;
		}
		try {
			// Hands this fragment to the activity before the resolution screen starts, for when
			// the request code comes back.
			mainActivity.setImportExportFragment(this);
			connectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			Log.e(TAG, "Exception while starting resolution activity", e);
		}
	}

	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	/**
	 * Shows a loading dialog that one of the two result callbacks dismisses. The query asks for
	 * non-trashed children of the root whose title matches; the create branch makes a root folder
	 * with that title.
	 */
	private void findOrCreateFolder(){
		onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_loading));

		if (!isFolderMissing) {
			DriveFolder root = Drive.DriveApi.getRootFolder(getGoogleApiClient());
			Query query = new Query.Builder()
					.addFilter(Filters.eq(SearchableField.TRASHED, false))
					.addFilter(Filters.eq(SearchableField.TITLE, "Bookmark Manager"))
					.build();
			root.queryChildren(getGoogleApiClient(), query).setResultCallback(childrenRetrievedCallback);
		} else {
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle("Bookmark Manager")
					.build();
			Drive.DriveApi.getRootFolder(getGoogleApiClient()).createFolder(getGoogleApiClient(), changeSet).setResultCallback(folderCreatedCallback);
			Log.i("TAG", "CREATE");
		}
	}

	private void stateButton(ImportExportButtonEx buttonEx) {
		setUnPressedAll();
		buttonEx.setBackground(pressed);
		mainActivity.closeDraver();
	}

	/**
	 * Picks the folder from the query result, opens the export or import module with its encoded
	 * DriveId, then releases the buffer and disconnects.
	 */
	ResultCallback<DriveApi.MetadataBufferResult> childrenRetrievedCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			DriveId driveID = null;
			if (!result.getStatus().isSuccess()) {
				showMessage("Problem while retrieving files");
			} else {
				// An empty first result marks the folder missing and reconnects; the new
				// onConnected then takes the create branch.
				if (result.getMetadataBuffer().getCount() == 0 && !isFolderMissing) {

						isFolderMissing = true;
						onShowProgressDialogListener.dismissProgressDialog();
						getGoogleApiClient().disconnect();
						getGoogleApiClient().connect();
						return;
					} else {
						MetadataBuffer metadataBuffer = result.getMetadataBuffer();
						// When several folders match, the last non-trashed one in the buffer wins.
						for (Metadata metadata : metadataBuffer) {
							if (!metadata.isTrashed()) {
								Log.i("TAG", metadata.getTitle());
								Log.i("TAG", metadata.getDriveId().toString());
								driveID = metadata.getDriveId();
							Log.e("StringDriveId", metadata.getDriveId().encodeToString());
						}
					}
				}
				// Export sends the URL export type with IS_GOOGLE_EXPORT set and the folder id;
				// import sends only the folder id to the IMPORT_GOODLE module.
				if (isGoogleExport) {
					if (driveID != null) {
						if (onShowAdditionalListener != null) {
							Bundle bundle = new Bundle();
							bundle.putString(Constants.EXPORT_TYPE, Constants.URL_EXPORT_TYPE);
							bundle.putBoolean(Constants.IS_GOOGLE_EXPORT, true);
							bundle.putString(Constants.STRING_DRIVE_ID, driveID.encodeToString());
							onShowAdditionalListener.showAdditional(AdditionalModuleType.EXPORT, bundle);
							stateButton(exportGoogleDrive);
						}
					} else {
						Toast.makeText(getActivity(), R.string.goodle_not, Toast.LENGTH_LONG).show();
					}
				} else {
					if (driveID != null) {
						if (onShowAdditionalListener != null) {
							Bundle bundle = new Bundle();
							bundle.putString(Constants.STRING_DRIVE_ID, driveID.encodeToString());
							onShowAdditionalListener.showAdditional(AdditionalModuleType.IMPORT_GOODLE, bundle);
							stateButton(importGoogleDrive);
						}
					} else if (driveID == null) {
						Toast.makeText(getActivity(), R.string.goodle_not, Toast.LENGTH_LONG).show();
					}
				}
				// Disconnecting after each lookup means every Drive button press starts a fresh
				// connect and lookup.
				result.getMetadataBuffer().release();
				onShowProgressDialogListener.dismissProgressDialog();
				getGoogleApiClient().disconnect();
			}
		}
	};

	// The folder made on first use is looked up again, so the screen opens as when it was there.
	ResultCallback<DriveFolder.DriveFolderResult> folderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
		@Override
		public void onResult(DriveFolder.DriveFolderResult result) {
			// Cleared before the status check, so after a failed creation the next connect queries
			// again rather than creating.
			isFolderMissing = false;
			onShowProgressDialogListener.dismissProgressDialog();
			if (result.getStatus().isSuccess()) {
				// A successful creation runs the lookup again, this time as a query, which then
				// opens the chosen module.
				findOrCreateFolder();
			} else {
				showMessage("Problem while creating the folder");
			}
		}
	};
}
