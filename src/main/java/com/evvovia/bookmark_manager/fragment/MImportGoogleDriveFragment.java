package com.evvovia.bookmark_manager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.GoogleDriveAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseFragment;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.CatalogElement;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MImportGoogleDriveFragment extends MBaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Интерфейс, который показывает диалог о проведении операции 
	 */
	private OnShowProgressDialogListener onShowProgressDialogListener;
	
	/**
	 * Путь файла
	 */
	private final static String ROOT_FOLDER = "Bookmark Manager";
	private final static String ROOT_PATH = "Google Drive/"+ROOT_FOLDER;
	private String path = ROOT_PATH;

	/**
	 * Кнопка перемецения из бекапа в Bookmark Manager
	 */
	private Button mImportBookmarks;

	/**
	 * Экран, отображающий содержимое текущей папки выбора (полный путь) с текущими папками.
	 */
	private ListView mImportFileList;

	/**
	 * Заголовок, отображающий имя папки, в которую будут помещены данные.
	 */
	private EditText mImportFolderNameText;

	/**
	 * Отображение текущей папки
	 */
	private TextView mChosenCurrentPathText;

	/**
	 * Текущий список файлов и папок
	 */
	private List<CatalogElement> listElement;

	/**
	 * В каталоге список листинг
	 */
	private GoogleDriveAdapter adapter;

	/**
	 * Заголовок «..» для перехода в родительскую папку.
	 */
	private View mHeaderView;

	/**
	 * Макет заголовка.
	 */
	private RelativeLayout mHeader;

	/**
	 * Закодированный DriveId корневой папки.
	 */
	private String rootId;

	/**
	 * API для клиента для взаимодействия с сервисом.
	 */
	private GoogleApiClient mGoogleApiClient;

	/**
	 * Исходный фон кнопки импорта
	 */
	private Drawable importButtonDrawable;

	/**
	 * Отображать список элементов выделения
	 */
	private Drawable listSelector;

	/**
	 * Код запроса для разрешения ошибки подключения к API.
	 */
	protected static final int REQUEST_CODE_RESOLUTION = 1;

	/**
	 * Текст пункта перехода в папку выше
	 */
	private final String UNDO_STRING = "..";

	private int folderPosition = -1;

	protected DriveId bookmarkFolderId;

	private List<DriveId> catalogList;

	/**
	 * Выясните, приложение только запускается
	 */
	private boolean isStart;
	private BookmarkItemE importFolderBookmark;
	
	/**
	 * Индекс текущего элемента при импорте.
	 */
	private int importCounter = -1;
	private boolean itemClickable = true;
	private String itemName = ROOT_FOLDER;
	private DriveId itemId = null;
	private String parentFolder = "ROOT";
	/**
	 * Activity taken on the UI thread when an import starts; the merge thread reaches it even if
	 * the fragment is detached before the import ends.
	 */
	private Activity importActivity;
	private int counter;
	private int filePosition;
	private int readFilePosition;

	/**
	 * Загрузите список всех файлов и папок из Диска Google в корневой каталог
	 */
	final ResultCallback<DriveApi.MetadataBufferResult> idCallbackImport = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Problem while retrieving files");
				return;
			}
			DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, result.getMetadataBuffer().get(0).getDriveId());

			Query query = new Query.Builder()
			.addFilter(Filters.eq(SearchableField.TRASHED, false))
			.build();
			folder.queryChildren(mGoogleApiClient, query)
			.setResultCallback(childrenBookmarkCallback);
			result.getMetadataBuffer().release();
		}
	};

	ResultCallback<DriveApi.MetadataBufferResult> childrenBookmarkCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Problem while retrieving files");
				// The rows shown no longer match listElement, which the caller has replaced, so
				// they are cleared; ".." still leads back.
				mImportFileList.setAdapter(null);
				onShowProgressDialogListener.dismissProgressDialog();
				return;
			}
			MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			Iterator<Metadata> iterator = metadataBuffer.iterator();
			while (iterator.hasNext()) {
				Metadata metadata = iterator.next();
				if (!metadata.isTrashed()) {
					Pattern p = Pattern.compile("\\.url", Pattern.CASE_INSENSITIVE);
					// get a matcher object
					Matcher m = p.matcher(metadata.getTitle());
					boolean isUrlFile = m.find();

					// Any title without ".url" (any case, anywhere in the name) is listed as a
					// folder, and only folders react to a click.
					listElement.add(new CatalogElement(metadata.getTitle(), metadata.getDriveId(), metadata.hashCode(), !isUrlFile));
				}
			}
			// The adapter is rebuilt over the list filled here, which is the fresh list created by
			// the caller.
			adapter = new GoogleDriveAdapter(getActivity(), R.layout.folder_chooser_item, listElement);
			mImportFileList.setAdapter(adapter);
			result.getMetadataBuffer().release();

			// Closes the dialog opened by showFolder().
			onShowProgressDialogListener.dismissProgressDialog();
		}
	};

	/**
	 * Собирает файлы и папки для импорта и переходит к следующей папке
	 */
	ResultCallback<DriveApi.MetadataBufferResult> childrenImportCallback = new ResultCallback<DriveApi.MetadataBufferResult>() {
		@Override
		public void onResult(DriveApi.MetadataBufferResult result) {
			if (!result.getStatus().isSuccess()) {
				showMessage("Problem while retrieving files");
				// The walk goes on without this folder's entries.
				next();
				return;
			}
			MetadataBuffer metadataBuffer = result.getMetadataBuffer();
			Iterator<Metadata> iterator = metadataBuffer.iterator();
			while (iterator.hasNext()) {
				Metadata metadata = iterator.next();
				if (!metadata.isTrashed()) {
					Pattern p = Pattern.compile("\\.url", Pattern.CASE_INSENSITIVE);
					// get a matcher object
					Matcher m = p.matcher(metadata.getTitle());
					boolean isUrlFile = m.find();
					// Same test as the listing, but each entry also keeps the folder it was found
					// in.
					listElement.add(new CatalogElement(metadata.getTitle(), 
							metadata.getDriveId(), 
							metadata.hashCode(),
							parentFolder, !isUrlFile));
				}
			}
			result.getMetadataBuffer().release();

			next();
		}
	};

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		onShowProgressDialogListener = (OnShowProgressDialogListener) activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.screen_import_fragment, container, false);

		Bundle bundle = getArguments();
		if (bundle != null) {
			rootId = bundle.getString(Constants.STRING_DRIVE_ID);
		}
		initComponents(rootView);
		initListeners();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Pairs with the connect() made in initComponents each time the view is created.
		mGoogleApiClient.disconnect();
		super.onDestroyView();
	}

	@Override
	protected void initComponents(final View view) {
		mImportBookmarks = (Button) view.findViewById(R.id.button_import);
		mImportFileList = (ListView) view.findViewById(R.id.list_sdcard_content);
		mImportFolderNameText = (EditText) view.findViewById(R.id.text_import_folder);
		mChosenCurrentPathText = (TextView) view.findViewById(R.id.text_current_path);
		mHeader = (RelativeLayout) view.findViewById(R.id.header);

		mImportFileList.setDividerHeight(0);
		mChosenCurrentPathText.setText(path);

		listElement = new ArrayList<CatalogElement>();
		catalogList = new ArrayList<DriveId>();
		// rootId is a DriveId in its encoded string form; decoded, it becomes the bottom of the
		// folder stack.
		if (rootId != null)
			catalogList.add(DriveId.decodeFromString(rootId));
		else
			Log.e("bookmarkFolderId", "NULL");
		
		mHeaderView = createHeaderView(mHeader);
		mHeaderView.setVisibility(View.GONE);

		mImportBookmarks.setText(R.string.import_all_URLs);
		mImportBookmarks.setEnabled(false);
		// Kept so the original background can be restored when the button is enabled.
		importButtonDrawable = mImportBookmarks.getBackground();
		mImportBookmarks.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disable));

		// Built once and kept across view recreation; connect() is called each time the view is
		// created, disconnect() when it is destroyed.
		if (mGoogleApiClient == null) {
			// create a new one
			mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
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
		// Подключиться к Google Диску.
		mGoogleApiClient.connect();
		mImportFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				if (listElement.get(position).isFolder) {

					path += File.separator + listElement.get(position).name;
					mChosenCurrentPathText.setText(path);
					
					// catalogList is a stack of DriveIds: index 0 is the root folder, the last
					// entry is the folder shown now.
					catalogList.add(listElement.get(position).driveId);

					// The query is asynchronous and its callback reads listElement when it runs,
					// so the list is replaced right after the call and the callback fills the new
					// one.
					showFolder(listElement.get(position).driveId);

					listElement = new ArrayList<CatalogElement>();

					// enables header view if deeper than root
					mHeaderView.setVisibility(View.VISIBLE);
					// Importing is allowed only below the root folder; the saved original
					// background is restored with it.
					mImportBookmarks.setEnabled(true);
					mImportBookmarks.setBackgroundDrawable(importButtonDrawable);
				}

			}
		});
	}

	/**
	 * Настраивает заголовок «..» для перехода в родительскую папку.
	 */
	private View createHeaderView(RelativeLayout header) {
		ImageView imageView = (ImageView) header.findViewById(R.id.icon);
		imageView.setImageResource(R.drawable.ic_content_undo);

		TextView titleView = (TextView) header.findViewById(R.id.text);
		titleView.setText(UNDO_STRING);

		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Drops the last path segment, e.g. "Google Drive/Bookmark Manager/Work" becomes
				// "Google Drive/Bookmark Manager".
				path  =  path.substring(0, path.lastIndexOf(File.separator));

				mChosenCurrentPathText.setText(path);

				listElement = new ArrayList<CatalogElement>();

				int size = catalogList.size();

				// Loads the parent (second from top) before popping the current folder. The header
				// is hidden at stack size 1, so size-2 is never negative from a click.
				showFolder(catalogList.get(size-2));

				catalogList.remove(size-1);
				
				// If already in default folder, hide the "..".
				if (catalogList.size() == 1) {

					// Back at the root: hide ".." and disable import again, matching the state set
					// in initComponents.
					mHeaderView.setVisibility(View.GONE);
					mImportBookmarks.setEnabled(false);
					mImportBookmarks.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_disable));
				}

			}
		});

		return header;
	}

	@Override
	protected void initListeners() {

		// Intializes the click listeners for the buttons.
		mImportBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// sets up dialog box to confirm importing
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.confirm_import_dialog)
				.setMessage(R.string.message_import_dialog)
				.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// gets both the URLs and the folder names
						listElement = new ArrayList<CatalogElement>();
						importCounter = -1;
						parentFolder = "ROOT";
						importActivity = getActivity();
						onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_loading_google));

						// Imports the folder shown now, with all its subfolders.
						importFolder(catalogList.get(catalogList.size()-1));
					}
				})
				.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});

	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i("TAG", "GoogleApiClient connection failed: " + result.toString());
		// Without a resolution only Play Services' error dialog can be shown.
		if (!result.hasResolution()) {
			//вывести диалоговое окно, которое отображает результат error 
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), getActivity(), 0).show();
			return;
		}
		/**
		 * Мы еще не получили доступ к аккаунту пользователя,
		 * поэтому попробуйте запустить диалог, закрепить текущий сеанс
		 * результат.
		 */
		try {
			// The result comes back in onActivityResult under REQUEST_CODE_RESOLUTION.
			result.startResolutionForResult(getActivity(), REQUEST_CODE_RESOLUTION);
		} catch (IntentSender.SendIntentException e) {
			Log.e("TAG", "Exception while starting resolution activity", e);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_CODE_RESOLUTION:
			if (getActivity() == this.getActivity()){
				// Reconnects only when the user completed the resolution.
				if (resultCode == getActivity().RESULT_OK) {
					mGoogleApiClient.connect();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Shows the root folder listing once the client is connected.
		if (!isStart) {
			// вызывать API в этой точке обратного вызова
			showFolder(catalogList.get(0));
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	// show a toast message
	public void showMessage(String message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Used for browsing: results go to childrenBookmarkCallback, which refills the list view.
	 */
	private void showFolder(DriveId driveId) {
		onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_loading_google));
		DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, driveId);

		Query query = new Query.Builder()
		.addFilter(Filters.eq(SearchableField.TRASHED, false))
		.build();
		folder.queryChildren(mGoogleApiClient, query)
		.setResultCallback(childrenBookmarkCallback);
	}

	/**
	 * Used for importing: results go to childrenImportCallback, which continues the walk through
	 * next().
	 */
	private void importFolder(DriveId driveId) {
		DriveFolder folder = Drive.DriveApi.getFolder(mGoogleApiClient, driveId);

		Query query = new Query.Builder()
		.addFilter(Filters.eq(SearchableField.TRASHED, false))
		.build();
		folder.queryChildren(mGoogleApiClient, query)
		.setResultCallback(childrenImportCallback);
	}

	/**
	 * Walks listElement by index while childrenImportCallback keeps appending to it, so every
	 * subfolder found is queried in turn, breadth first, before any file is read. Each query calls
	 * next() again from its callback, so only one Drive request is pending at a time.
	 */
	private void next() {
		importCounter ++;
		if (importCounter < listElement.size()) {
			if (listElement.get(importCounter).isFolder) {
				// Children appended by the coming query record this name as their parentName,
				// which merge() later uses to find the parent by title.
				parentFolder = listElement.get(importCounter).name;
				importFolder(listElement.get(importCounter).driveId);
			} else {
				next();
			}
		} else {
			// Reset to -1 so readFile() starts its own pass at index 0 over the full, now complete
			// list.
			importCounter = -1;
			readFile();
		}
	}

	/**
	 * Second pass: opens the files one by one. contentsOpenedCallback calls back into readFile(),
	 * so the next file opens only after the previous one has been read.
	 */
	private void readFile() {
		importCounter ++;
		if (importCounter< listElement.size()) {
			if (!listElement.get(importCounter).isFolder) {
				importGoogleDriveFile();
			} else {
				readFile();
			}
		} else {
			importCounter = -1;
			// merge() does database work off the UI thread; the dialog, toast and finish() go back
			// through runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					merge();
					importActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							onShowProgressDialogListener.dismissProgressDialog();
							Toast.makeText(importActivity, importActivity.getString(R.string.import_complited), Toast.LENGTH_SHORT).show();
							finish();
						}
					});

				}
			}).start();
		}
	}

	private void importGoogleDriveFile() {
		DriveFile file = Drive.DriveApi.getFile(mGoogleApiClient, listElement.get(importCounter).driveId);
		file.open(mGoogleApiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(contentsOpenedCallback);
	}

	ResultCallback<DriveApi.DriveContentsResult> contentsOpenedCallback = new ResultCallback<DriveApi.DriveContentsResult>() {
		@Override
		public void onResult(DriveApi.DriveContentsResult result) {
			if (!result.getStatus().isSuccess()) {
				// As after a read error below, the file pass goes on with data as it was.
				readFile();
				return;
			}
			DriveContents contents = result.getDriveContents();
			try {
				BufferedReader br = new BufferedReader(		       
						new InputStreamReader(contents.getInputStream()));
				String bookmarkInfo;
				// Each line containing "URL=" in any case is taken, without the text up to the end
				// of that key. If several lines match, the last one wins.
				while ((bookmarkInfo = br.readLine()) != null) {
					Pattern p = Pattern.compile("URL=", Pattern.CASE_INSENSITIVE);
					// get a matcher object
					Matcher m = p.matcher(bookmarkInfo);
					if (m.find()) {
						bookmarkInfo = bookmarkInfo.substring(m.end());
						listElement.get(importCounter).data = bookmarkInfo;
						Log.e("READ URL", bookmarkInfo);
					}
				}
				br.close();

			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Continues the file pass even after a read error, leaving data as it was.
			readFile();		
		}
	};

	/**
	 * Entries are appended breadth first, so a folder row is always written before the entries
	 * listed inside it, and the title lookup for parentName can find it. Folders and parents are
	 * matched by title only; a parent not found gives parentId 0.
	 */
	private void merge() {
		long parentId = 0;
		BookmarkItemE parent;
		for (CatalogElement listElem : listElement) {
			if (listElem.isFolder) {
				try {
					if (null == BookmarkItemEDao.getItemByTitle(listElem.name)) {
						parentId = 0;
						parent = BookmarkItemEDao.getItemByTitle(listElem.parentName);
						if (parent != null) {
							parentId = parent.getId();
						}
						BookmarkItemEDao.addFolder(new BookmarkItemE(listElem.name, BookmarkItemType.FOLDER, parentId, Integer.toString(R.drawable.folder_blue)));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}    
			} else {
				boolean isExist = false;
				try {
					// A bookmark whose href equals the file's URL is updated in place instead of
					// added, and every such match gets the new title and a fresh BrowserItemE.
					for (BookmarkItemE bookmark : BookmarkItemEDao.getAllItems()) {
						if (bookmark.getType().getIndex() == BookmarkItemType.BOOKMARK.getIndex()
								&& bookmark.getHref().equals(listElem.data)) {
							// A title is a file only if it contains ".url", so lastIndexOf('.')
							// finds a dot here. Example: "News.url" gives "News".
							bookmark.setTitle(listElem.name.substring(0, listElem.name.lastIndexOf('.')));
							bookmark.setBrowser(new BrowserItemE());
							BookmarkItemEDao.update(bookmark);
							isExist = true;
						}
					}
					if (!isExist) {
						parentId = 0;
						parent = BookmarkItemEDao.getItemByTitle(listElem.parentName);
						if (parent != null) {
							parentId = parent.getId();
						}
						BookmarkItemEDao.addBookmark(new BookmarkItemE(listElem.name.substring(0, listElem.name.lastIndexOf('.')), 
								listElem.data, 
								BookmarkItemType.BOOKMARK, 
								parentId, 
								Integer.toString(R.drawable.dark_bookmark),
								true));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Завершает текущее действие и обновляет текущее фрагмент.
	 */
	private void finish() {
		// Posted through the application handler. Inside an AdditionalActivity the import closes
		// it; otherwise, while the fragment is still attached, the list fragment in R.id.titles is
		// refreshed so it shows the new items.
		BMApplication.getInstance().getHandler().post(new Runnable() {
			public void run() {
				onShowProgressDialogListener.dismissProgressDialog();
				FragmentActivity activity = getActivity();
				if (activity instanceof AdditionalActivity) {
					activity.finish();
				} else if (activity != null) {
					activity.getSupportFragmentManager().findFragmentByTag(BMModel.getInstance().getCurrentAdditionalModuleType().getTag());
					Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.titles);
					if (f instanceof MBaseListCursorFragment) {
						((MBaseListCursorFragment) f).refresh();
					}
				}
			}                                                              
		});           
	}
}
