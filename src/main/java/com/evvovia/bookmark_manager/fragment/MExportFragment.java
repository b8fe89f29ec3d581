/*
 * Shows a loader-backed list of bookmark folders and exports either the ticked items or all items,
 * in one of three formats chosen by the fragment arguments: one .url file per bookmark in a
 * timestamped directory tree on external storage, the device's default bookmarks, or a single HTML
 * file. Local exports run on a worker thread, then dismiss the host's progress dialog and finish.
 * When the Google Drive flag is set, a click orders the items with foldersFirst into bookmarksList
 * and connects the client. onConnected then resolves the target folder, creates a timestamped
 * subfolder and starts a strictly sequential chain: createItem, a folder or file creation
 * callback, then postCreate, which advances position until every item is done. The chain shares
 * bookmarksList, position and driveMap, so only one Drive export can run at a time.
 */
package com.evvovia.bookmark_manager.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.ExportFolderCursorAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.fragment.base.MBaseListFragment;
import com.evvovia.bookmark_manager.manager.AndroidBookmarksManager;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.OnExportItemSeleckted;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.model.other.ExportFoldersAdapterData;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.evvovia.bookmark_manager.util.FileData;
import com.evvovia.bookmark_manager.util.MyCursorLoader;
import com.ixlaro.bookmarkmanager.lite.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Besides the loader and Drive connection callbacks, it receives OnExportItemSeleckted events from
 * its adapter, which enable or disable the export-selected button.
 */
public class MExportFragment extends MBaseListFragment
		implements LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, OnExportItemSeleckted {

	private static final int CREATE_FOLDER = 10;
	/**
	 * Starts as URL from the initializer below; onCreateView may replace it from the arguments.
	 */
	private Format mChosenFormat;
	private Button mExportAllButton;
	private Button mExportSelectedButton;
	private OnShowProgressDialogListener onShowProgressDialogListener;
	private GoogleApiClient mGoogleApiClient;
	private boolean isExportGoogleDrive;
	private boolean isExportURL;
	private String bookmarkFolderId = null;
	/**
	 * First holds the fetched target folder, then the timestamped export folder created inside it.
	 */
	private DriveId urlFolderId;
	private List<FileData> fileData;
	/**
	 * Maps a bookmark folder ID to its local directory; key 0 is the timestamped export root.
	 */
	private HashMap<Long, File> dirMap;
	/**
	 * The Drive export queue, in foldersFirst order and indexed by position.
	 */
	private List<BookmarkItemE> bookmarksList;
	/**
	 * Maps a bookmark folder ID to its created Drive folder; key 0 is the timestamped Drive export
	 * folder.
	 */
	private HashMap<Long, DriveId> driveMap;
	/**
	 * Index in bookmarksList of the item whose Drive creation is pending; it only moves forward in
	 * postCreate.
	 */
	private int position;
	private int counter;
	/**
	 * The selected button's original background, kept so buttonEnable can restore it after
	 * buttonDisable replaces it.
	 */
	private Drawable buttonDrawable;

	private enum Format {
		URL, DEFAULT, HTML;
	}

	{
		// The fallback when the arguments name no known export type.
		mChosenFormat = Format.URL;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		return new MyCursorLoader(getActivity(),
                new ExportFoldersAdapterData());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> cursorLoader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnShowProgressDialogListener, or this cast throws when
		// the fragment attaches.
		onShowProgressDialogListener =
				(OnShowProgressDialogListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view =
				inflater.inflate(R.layout.screen_export_fragment, container, false);
		initComponents(view);
		initListeners();

		Bundle bundle = getArguments();
		if (bundle != null) {
			String type = bundle.getString(Constants.EXPORT_TYPE);
			if (type != null && !type.isEmpty()) {
				// The three checks are independent, so an unknown type string leaves the current
				// format unchanged.
				if (type.equalsIgnoreCase(Constants.DEFAULT_EXPORT_TYPE))
					mChosenFormat = Format.DEFAULT;
				if (type.equalsIgnoreCase(Constants.HTML_EXPORT_TYPE))
					mChosenFormat = Format.HTML;
				if (type.equalsIgnoreCase(Constants.URL_EXPORT_TYPE))
					mChosenFormat = Format.URL;
			}
			// Both flags default to false, so a missing argument means a local, non-URL export.
			isExportGoogleDrive =
					bundle.getBoolean(Constants.IS_GOOGLE_EXPORT, false);
			isExportURL =
					bundle.getBoolean(Constants.IS_EXPORT_URL, false);
			bookmarkFolderId =
					bundle.getString(Constants.STRING_DRIVE_ID, null);
		}

		// The client is only built here; connect is called later, from the export buttons.
		if (mGoogleApiClient == null) {
			mGoogleApiClient =
					new GoogleApiClient.Builder(getActivity())
							.addApi(Drive.API)
							.addScope(new Scope("https://www.googleapis.com/auth/drive.file"))
							.addScope(new Scope("https://www.googleapis.com/auth/drive.appdata"))
							.addScope(new Scope("https://www.googleapis.com/auth/datastoremobile"))
							.addScope(Drive.SCOPE_APPFOLDER)
							.addScope(Drive.SCOPE_FILE)
							.addConnectionCallbacks(this)
							.addOnConnectionFailedListener(this)
							.build();
		}

		// This must come first, because the loader ID below is read from the current module type.
		BMModel.getInstance().
				setCurrentAdditionalModuleType(AdditionalModuleType.EXPORT);

		// An existing loader is restarted so it reloads and reports to this fragment instead of an
		// older callbacks object.
		if (getActivity().getSupportLoaderManager().
				getLoader(BMModel.getInstance().
						getCurrentAdditionalModuleType().getId()) == null) {
			getActivity().getSupportLoaderManager().
					initLoader(BMModel.getInstance().
							getCurrentAdditionalModuleType().getId(), null, this);
		} else {
			getActivity().getSupportLoaderManager().
					restartLoader(BMModel.getInstance().
							getCurrentAdditionalModuleType().getId(), null, this);
		}

		// The adapter receives this fragment as its OnExportItemSeleckted listener and starts with
		// no cursor until onLoadFinished swaps one in.
		adapter = new ExportFolderCursorAdapter(getActivity(), null, this);
		adapter.initCallbacks(null, null, null);
		setListAdapter(adapter);

		// The loader exists at this point, because one of the two calls above created or restarted
		// it.
		getActivity().getSupportLoaderManager().
				getLoader(BMModel.getInstance().
						getCurrentAdditionalModuleType().getId()).forceLoad();

		// The cast only holds when the flag is sent by a MainActivity host.
		if (getArguments() != null) {
			if (getArguments().getBoolean(
					"SET_NORMAL_BUTTON", false)) {
				((MainActivity) getActivity()).setNormalButtonEx(view);
			}
		}

		return view;
	}

	protected void initComponents(View view) {

		mExportAllButton =
				(Button) view.findViewById(R.id.button_export_all);
		mExportSelectedButton =
				(Button) view.findViewById(R.id.button_export_selected);

		// The background must be saved before buttonDisable overwrites it.
		buttonDrawable = mExportSelectedButton.getBackground();

		// Export-selected stays disabled until the adapter reports a ticked item.
		buttonDisable();
	}

	/**
	 * Writes selectedBookmarks in the chosen format on a new thread; in Drive mode it is only
	 * called with an empty list, to show the toast and dismiss the dialog.
	 */
	private void export(final List<BookmarkItemE> selectedBookmarks) {
		// Taken on the UI thread: the worker still reaches it if the fragment is detached meanwhile.
		final FragmentActivity activity = getActivity();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// An empty list writes nothing; it only shows a toast and dismisses the progress
				// dialog.
				if (!selectedBookmarks.isEmpty()) {
					File externalStorage = Environment.getExternalStorageDirectory();
					// The name has one-second resolution, so two exports in the same second write
					// into the same directory.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
					String currentDateandTime = sdf.format(new Date());
					File dir = new File(externalStorage.getAbsolutePath()
							+ activity.getString(R.string.path_export) + File.separator +
							currentDateandTime);
					if (!dir.exists()) {
						dir.mkdirs();
					}

					// URL format expects folders and bookmarks together, as the URL branches of
					// the click handlers pass them.
					if (mChosenFormat == Format.URL) {
						dirMap = new HashMap<Long, File>();
						dirMap.put(Long.valueOf(0), dir);

						for (BookmarkItemE bookmark : foldersFirst(selectedBookmarks)) {
							if (bookmark.getType()
									.getIndex() ==
									BookmarkItemType.FOLDER.getIndex()) {
								// Each folder's directory is looked up from dirMap by its parent
								// ID; foldersFirst puts a folder before anything inside it. A
								// folder whose parent ID is 0 is created directly in the
								// timestamped export directory.
								File folder = new File(
										dirMap.get(bookmark.getParentID()).getAbsolutePath() +
												File.separator + bookmark.getTitle());
								if (!folder.exists()) {
									folder.mkdirs();
								}
								// Registers this folder so the items inside it can resolve their
								// directory later in the loop.
								dirMap.put(bookmark.getId(), folder);
							} else {
								try {
									// Items without an href are skipped, so they produce no file.
									if (bookmark != null &&
											bookmark.getHref() != null) {
										String urlContent = activity.getString(
												R.string.url_file_content)
												.replace("urlplaceholder",
														bookmark.getHref());
										// The file is named after the bookmark title plus .url and
										// goes into its parent's directory; a failure is caught
										// per item, so the remaining items are still written.
										writeStringToFile(bookmark.getTitle() +
												".url", urlContent, dirMap.get
												(bookmark.getParentID()));
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					// This receives the whole list; the click handlers pass only BOOKMARK-type
					// items when the URL flag is off.
					if (mChosenFormat == Format.DEFAULT) {
						AndroidBookmarksManager
								.setDefaultBookmarks(activity, selectedBookmarks);
					}

					if (mChosenFormat == Format.HTML) {
						String htmlContent = Constants.RAW_HTML_EXPORT_BODY;
						String htmlBookmarks = "";
						String lineWithHref, line;
						// Each bookmark with both an href and a title fills one
						// RAW_HTML_EXPORT_INFO line; both values are HTML-encoded first, so markup
						// characters in titles cannot break the page.
						for (BookmarkItemE bookmark : selectedBookmarks) {
							if (bookmark != null) {
								try {
									if (bookmark.getHref() != null &&
											bookmark.getTitle() != null) {
										lineWithHref = Constants.RAW_HTML_EXPORT_INFO.replace("urlplaceholder",
												TextUtils.htmlEncode(bookmark.getHref()));
										line = lineWithHref.replace("titleplaceholder",
												TextUtils.htmlEncode(bookmark.getTitle()));
										htmlBookmarks = htmlBookmarks + line + "\n";
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// When no bookmark qualified, no HTML file is created at all.
						if (!htmlBookmarks.isEmpty()) {
							writeStringToFile("BMExport.html", htmlContent.replace("bookmarks_info_placeholder",
									htmlBookmarks), dir);
						}
					}

					// The progress dialog belongs to the UI, so it is dismissed through the UI
					// thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							onShowProgressDialogListener.dismissProgressDialog();
						}
					});
				} else {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									activity,
									activity.getString(R.string.toast_no_bookmarks),
									Toast.LENGTH_SHORT).show();
							onShowProgressDialogListener.dismissProgressDialog();
						}
					});
				}
				// Drive exports leave finishing to postCreate at the end of the Drive chain.
				if (!isExportGoogleDrive) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							finish();
						}
					});
				}
			}
		}).start();
	}

	@Override
	protected void initListeners() {

		mExportSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowProgressDialogListener.
						showProgressDialog(
								getString(R.string.dialog_progress_message_exporting));
				List<BookmarkItemE> selectedBookmarks = new ArrayList<>();
				List<BookmarkItemE> bookmarks = null;
				try {
					// Loads the items whose parent is one of the ticked keys; the ticked items
					// themselves are loaded only for URL or Drive exports.
					bookmarks = BookmarkItemEDao.getAllItemsByParentIDs(
							BMModel.getInstance().getExportTickItems().keySet());
					if (isExportURL || isExportGoogleDrive) {
						// The ticked folders go first, at the top level, so their items find a directory.
						selectedBookmarks = BookmarkItemEDao.getAllItemsByIDs(BMModel.getInstance().getExportTickItems().keySet());
						for (BookmarkItemE folder : selectedBookmarks) {
							// With parent 0 they map to the export root in dirMap or driveMap, and
							// foldersFirst keeps them and what lies under them.
							folder.setParentID(0L);
						}
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}

				// For default and HTML exports only BOOKMARK-type children are kept, giving a flat
				// list; URL exports keep the folders too.
				if (!isExportGoogleDrive) {
					if (bookmarks != null) {
						if (!isExportURL) {
							for (BookmarkItemE bookmark : bookmarks) {
								if (bookmark.getType()
										.getIndex() ==
										BookmarkItemType.BOOKMARK.getIndex()) {
									selectedBookmarks.add(bookmark);
								}
							}
						} else {
							selectedBookmarks.addAll(bookmarks);
						}
					}
					export(selectedBookmarks);
				} else if (bookmarks.isEmpty()) {
					export(bookmarks);
				} else {
					// For Drive the list is ordered and stored; connecting triggers onConnected,
					// which starts the upload chain.
					selectedBookmarks.addAll(bookmarks);
					bookmarksList = foldersFirst(selectedBookmarks);
					mGoogleApiClient.connect();
				}
			}
		});

		// The export-all handler follows the same branching, but over every stored item instead of
		// the ticked ones.
		mExportAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowProgressDialogListener.
						showProgressDialog(
								getString(R.string.dialog_progress_message_exporting));
				if (!isExportGoogleDrive) {
					List<BookmarkItemE> selectedBookmarks = new ArrayList<>();
					try {
						if (!isExportURL) {
							for (BookmarkItemE bookmark : BookmarkItemEDao.getAllItems()) {
								if (bookmark.getType()
										.getIndex() ==
										BookmarkItemType.BOOKMARK.getIndex()) {
									selectedBookmarks.add(bookmark);
								}
							}
						} else {
							// URL exports need the folders as well, so the list is not filtered.
							selectedBookmarks = BookmarkItemEDao.getAllItems();
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
					export(selectedBookmarks);
				} else {
					try {
						// Items not reachable from parent 0 are dropped by foldersFirst and are
						// not uploaded.
						bookmarksList = foldersFirst(BookmarkItemEDao.getAllItems());
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (bookmarksList.isEmpty()) {
						export(bookmarksList);
					} else {
						mGoogleApiClient.connect();
					}
				}
			}
		});
	}

	/**
	 * The items from the top level (parent ID 0) down, level by level, so each folder comes
	 * before its contents whatever the ids' order; items outside that tree are left out. The .url
	 * and the Drive export write in this order.
	 */
	private static List<BookmarkItemE> foldersFirst(List<BookmarkItemE> items) {
		// Breadth-first walk. Example: A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 0).
		// Level {0} adds A and C, level {1, 3} adds B, and level {2} adds nothing, so the loop
		// ends with A, C, B.
		List<BookmarkItemE> ordered = new ArrayList<>();
		HashSet<Long> level = new HashSet<>();
		level.add(0L);
		while (!level.isEmpty()) {
			HashSet<Long> next = new HashSet<>();
			for (BookmarkItemE item : items) {
				if (level.contains(item.getParentID())) {
					ordered.add(item);
					next.add(item.getId());
				}
			}
			// The loop ends when a level adds no items, meaning the previous level's items have no
			// children in the list.
			level = next;
		}
		return ordered;
	}

	private void writeStringToFile(String fileName, String data, File outDir) {
		try {
			// The path is built from outDir's string form plus a slash and the file name.
			String path = outDir + "/" + fileName;
			File f = new File(path);
			// createNewFile leaves an existing file in place; the stream below then overwrites its
			// content.
			f.createNewFile();
			FileOutputStream os = new FileOutputStream(f);
			// The writer uses the platform's default charset.
			OutputStreamWriter osw = new OutputStreamWriter(os);
			try {
				osw.write(data);
				osw.flush();
			} finally {
				// Closing the writer also closes the FileOutputStream beneath it.
				osw.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void finish() {
		// Posted to the application handler so finish can be called from any thread. The toast
		// takes the application, as the fragment may be detached by then.
		BMApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				// Runs after each completed export, local or Drive, so the dialog is dismissed
				// here too.
				onShowProgressDialogListener.dismissProgressDialog();
				Toast.makeText(BMApplication.getInstance(),
						R.string.export_complited,
						Toast.LENGTH_SHORT).show();
				FragmentActivity activity = getActivity();

				// Clearing the ticks means the next export of selected items starts with none
				// ticked.
				BMModel.getInstance().getExportTickItems().clear();

				// Inside an AdditionalActivity the screen closes; in any other host, a list
				// fragment in the titles container is refreshed instead.
				if (activity instanceof AdditionalActivity) {
					activity.finish();
				} else if (activity != null) {
					activity.getSupportFragmentManager().findFragmentByTag(
							BMModel.getInstance().
									getCurrentAdditionalModuleType().
									getTag());

					Fragment fragment = activity.getSupportFragmentManager().
							findFragmentById(R.id.titles);
					if (fragment instanceof MBaseListCursorFragment) {
						((MBaseListCursorFragment) fragment).refresh();
					}
				}
			}
		});
	}


	/**
	 * Turns the resource ID of the folder passed in the arguments into a live DriveId, then
	 * creates a timestamped subfolder inside it to hold this export.
	 */
	final ResultCallback<DriveApi.DriveIdResult> idCallback = new ResultCallback<DriveApi.DriveIdResult>() {
		@Override
		public void onResult(DriveApi.DriveIdResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Cannot find DriveId. Are you authorized to view this file?");
				return;
			}

			urlFolderId = result.getDriveId();
			DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(),
					result.getDriveId());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss");
			String currentDateandTime = sdf.format(new Date());
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle(currentDateandTime)
					.build();
			folder.createFolder(getGoogleApiClient(), changeSet)
					.setResultCallback(exportFolderCreatedCallback);

			counter = bookmarksList.size();

		}
	};


	/**
	 * Seeds driveMap with the new export folder as root 0, then starts the chain at the first
	 * queued item.
	 */
	final ResultCallback<DriveFolder.DriveFolderResult> exportFolderCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
		@Override
		public void onResult(DriveFolder.DriveFolderResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Error while trying to create the folder");
				return;
			}

			urlFolderId = result.getDriveFolder().getDriveId();
			driveMap = new HashMap<>();
			driveMap.put(0L, urlFolderId);

			// A chain that failed earlier left position where it stopped.
			position = 0;
			createItem();
		}
	};


	private GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}


	/**
	 * Each successful connect, including the one after a resolution, starts the Drive export from
	 * the beginning.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		exportGoogleDrive();
	}

	/**
	 * A suspension stops nothing here; the chain fields keep their values.
	 */
	@Override
	public void onConnectionSuspended(int cause) {

	}

	protected static final int REQUEST_CODE_RESOLUTION = 1;

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// Without a resolution only the Play services error dialog is shown; the progress dialog
		// stays as it is.
		if (!result.hasResolution()) {
			// show the localized error dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					getActivity(), 0).show();
			return;
		}
		try {
			result.startResolutionForResult(getActivity(),

					REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			// resolution could not be started; the export ends here
			onShowProgressDialogListener.dismissProgressDialog();
		}
	}

	/**
	 * REQUEST_CODE_RESOLUTION matches the request sent by onConnectionFailed.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {


			case REQUEST_CODE_RESOLUTION:
				// Connection is retried only after the user completed the resolution.
				if (resultCode == Activity.RESULT_OK) {
					mGoogleApiClient.connect();
				}
				break;
		}
	}

	/**
	 * Each Drive callback calls this on failure and returns, so the chain stops at that item.
	 */
	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}


	/**
	 * bookmarkFolderId comes from the STRING_DRIVE_ID argument in its encoded DriveId form; only
	 * its resource ID is used for the lookup.
	 */
	private void exportGoogleDrive() {
		DriveId driveId = DriveId.decodeFromString(bookmarkFolderId);

		Drive.DriveApi.fetchDriveId(getGoogleApiClient(),
				driveId.getResourceId())
				.setResultCallback(idCallback);
	}

	/**
	 * BOOKMARK items become .url files; any other type is treated as a folder.
	 */
	private void createItem() {
		BookmarkItemE bookmark = bookmarksList.get(position);

		if (bookmark.getType().getIndex() ==
				BookmarkItemType.BOOKMARK.getIndex()) {
			Drive.DriveApi.newDriveContents(getGoogleApiClient())
					.setResultCallback(driveContentsCallback);
		} else {
			createFolderItem();
		}
	}

	/**
	 * Because foldersFirst queues a folder before its contents and the chain runs one item at a
	 * time, the parent's DriveId is already in driveMap when this runs.
	 */
	private void createFolderItem() {
		BookmarkItemE bookmark = bookmarksList.get(position);

		DriveId parentDriveId = driveMap.get(bookmark.getParentID());
		DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), parentDriveId);

		MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
				.setTitle(bookmark.getTitle())
				.build();
		folder.createFolder(getGoogleApiClient(), changeSet)
				.setResultCallback(folderItemCreatedCallback);
	}

	/**
	 * position still points at this bookmark, since it only advances in postCreate after the file
	 * creation callback.
	 */
	private final ResultCallback<DriveApi.DriveContentsResult> driveContentsCallback = new
			ResultCallback<DriveApi.DriveContentsResult>() {
				@Override
				public void onResult(DriveApi.DriveContentsResult result) {
					if (!result.getStatus().isSuccess()) {
						showMessage("Error while trying to create new file contents");
						return;
					}

					final DriveContents driveContents = result.getDriveContents();
					final BookmarkItemE bookmark = bookmarksList.get(position);

					// Perform I/O off the UI thread.
					new Thread() {
						@Override
						public void run() {
							// write content to DriveContents
							OutputStream outputStream = driveContents.getOutputStream();
							// The writer uses the platform's default charset, as the local .url
							// export does.
							Writer writer = new OutputStreamWriter(outputStream);
							try {
								writer.write(getString(R.string.url_file_content).replace("urlplaceholder",
										bookmark.getHref()));
								// Closing flushes the text into the contents before they are
								// attached to the new file; a write error is ignored, and the file
								// is created anyway.
								writer.close();
							} catch (IOException e) {
							}

							MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
									.setTitle(bookmark.getTitle() + ".url")
									.setMimeType("text/plain")
									.setStarred(true).build();
							// create the file in the bookmark's parent folder
							DriveFolder folder = Drive.DriveApi.getFolder(getGoogleApiClient(), driveMap.get(bookmark.
									getParentID()));
							folder.createFile(getGoogleApiClient(), changeSet,
									driveContents)
									.setResultCallback(fileCreatedCallback);
						}
					}.start();
				}
			};

	/**
	 * A created file moves the chain on to the next item.
	 */
	final private ResultCallback<DriveFolder.DriveFileResult> fileCreatedCallback = new
			ResultCallback<DriveFolder.DriveFileResult>() {
				@Override
				public void onResult(DriveFolder.DriveFileResult result) {
					if (!result.getStatus().isSuccess()) {
						showMessage("Error while trying to create the file");
						return;
					}

					postCreate();
				}
			};


	/**
	 * Records the new Drive folder under the bookmark folder's ID, so later items inside it find
	 * their parent in driveMap.
	 */
	final ResultCallback<DriveFolder.DriveFolderResult> folderItemCreatedCallback = new ResultCallback<DriveFolder.DriveFolderResult>() {
		@Override
		public void onResult(DriveFolder.DriveFolderResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Error while trying to create the folder");
				return;
			}

			BookmarkItemE bookmark = bookmarksList.get(position);
			driveMap.put(bookmark.getId(), result.getDriveFolder().getDriveId());

			postCreate();
		}
	};

	/**
	 * Example with three items: callbacks move position to 1, 2, then 3; because 3 equals the
	 * size, position resets to 0 for the next export, the client disconnects and the screen
	 * finishes.
	 */
	private void postCreate() {
		position++;

		if (position == bookmarksList.size()) {
			position = 0;
			onShowProgressDialogListener.dismissProgressDialog();
			getGoogleApiClient().disconnect();
			finish();
		} else {
			createItem();
		}
	}

	/**
	 * The adapter calls these two methods as items are ticked and unticked.
	 */
	@Override
	public void onItemSeleckted() {
		buttonEnable();
	}

	@Override
	public void unItemSeleckted() {
		buttonDisable();
	}

	private void buttonDisable() {
		mExportSelectedButton.setEnabled(false);
		// Swaps in the disabled background; buttonEnable puts back the drawable saved in
		// initComponents.
		mExportSelectedButton.setBackgroundDrawable(getResources().
				getDrawable(R.drawable.button_disable));
	}

	private void buttonEnable() {
		mExportSelectedButton.setEnabled(true);
		mExportSelectedButton.setBackgroundDrawable(buttonDrawable);
	}
}
