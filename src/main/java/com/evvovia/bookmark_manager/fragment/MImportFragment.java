/*
 * Imports bookmarks into the app database from a folder on external storage, which the user
 * browses and then confirms. The inner directory manager lists files from a fixed export folder,
 * moves in and out of subfolders and saves or restores the folder and back-header state across
 * recreation. After confirmation, a worker thread walks the chosen folder breadth-first into
 * listElement, using importCounter and parentFolder as shared cursors. It then creates folders and
 * reads .url, .txt and .html files into bookmarks through BookmarkItemEDao. Finally it returns to
 * the UI thread to dismiss the progress dialog and close or refresh the screen.
 */
package com.evvovia.bookmark_manager.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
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
import com.evvovia.bookmark_manager.component.FileSystemAdapter;
import com.evvovia.bookmark_manager.fragment.base.MBaseFragment;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.interfaces.OnShowProgressDialogListener;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.BigFileSizeExeption;
import com.evvovia.bookmark_manager.util.CatalogElement;
import com.ixlaro.bookmarkmanager.lite.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MImportFragment extends MBaseFragment {

	/**
	 * Upper bound for files read by readDataFromFile: 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	private static final int MAX_HTML_FILE_SIZE = 15 * 1024 * 1024; // in byte
	/**
	 * Upper bound for .txt files read by convertFromTXT: 2 * 1024 * 1024 = 2,097,152 bytes.
	 */
	private static final int MAX_TXT_FILE_SIZE = 2 * 1024 * 1024; // in byte

	/**
	 * Work queue for one import: getCatalogItem appends the entries of each folder, and next walks
	 * it by index, so each folder comes before its contents.
	 */
	private List<CatalogElement> listElement;
	private Button mImportBookmarks;
	private ListView mImportFileList;
	private EditText mImportFolderNameText;
	private TextView mChosenCurrentPathText;
	private RelativeLayout mHeader;
	private ImportDirectoryManager directoryManager;
	/**
	 * Name of the folder being expanded, stored as parentName on every entry that getCatalogItem
	 * adds while that folder is listed.
	 */
	private String parentFolder;
	// Taken on the UI thread when an import starts, so the worker thread can still reach it if the
	// fragment is detached (rotation, leaving the screen) before it ends.
	private Activity importActivity;
	private OnShowProgressDialogListener onShowProgressDialogListener;
	/**
	 * Index into listElement for next; -1 means no walk is running, so the first increment lands
	 * on 0.
	 */
	private int importCounter = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The hosting activity must implement OnShowProgressDialogListener, otherwise this cast
		// throws ClassCastException when the fragment attaches.
		onShowProgressDialogListener = (OnShowProgressDialogListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.screen_import_fragment, container, false);
		initComponents(view);
		if (savedInstanceState != null) {
			// "dir" and "visibility" are written by onSaveInstanceState. initComponents has
			// already created directoryManager at this point.
			if (directoryManager != null) {
				directoryManager.restoreState(
						new File(savedInstanceState.getString("dir")),
						savedInstanceState.getBoolean("visibility"));
			}
		}
		initListeners();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (directoryManager != null) {
			bundle.putBoolean("visibility", directoryManager.getHeaderVisibility());
			bundle.putString("dir", directoryManager.getLastDir());
		}
	}

	@Override
	protected void initComponents(View view) {
		mImportBookmarks = (Button) view.findViewById(R.id.button_import);
		mImportFileList = (ListView) view.findViewById(R.id.list_sdcard_content);
		mImportFolderNameText = (EditText) view.findViewById(R.id.text_import_folder);
		mChosenCurrentPathText = (TextView) view.findViewById(R.id.text_current_path);
		mHeader = (RelativeLayout) view.findViewById(R.id.header);
		if (directoryManager == null) {
			directoryManager = new ImportDirectoryManager(
					R.string.button_export,
					mImportFileList,
					mChosenCurrentPathText,
					mHeader);
		}
		directoryManager.createImportList(getActivity());
	}

	@Override
	protected void initListeners() {
		mImportBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.confirm_import_dialog)
						.setMessage(R.string.message_import_dialog)
						.setPositiveButton(R.string.button_ok, new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								// Each confirmed import starts from an empty queue and a null
								// parent, so entries directly in the chosen folder have no parent
								// name.
								listElement = new ArrayList<>();
								parentFolder = null;
								importActivity = getActivity();
								onShowProgressDialogListener.showProgressDialog(getString(R.string.dialog_progress_message_importing));
								new Thread(new Runnable() {
									@Override
									public void run() {
										// Runs the whole traversal and database import on this
										// worker thread, starting from the folder currently shown
										// in the browser.
										getCatalogItem(directoryManager.getLastDir());
										importActivity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												onShowProgressDialogListener.dismissProgressDialog();
												Toast.makeText(importActivity,
														importActivity.getString(R.string.import_complited),
														Toast.LENGTH_SHORT).show();
												finish();
											}
										});
									}
								}).start();

							}
						})
						.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	private void finish() {
		// Posted to the application handler. In AdditionalActivity the activity is closed;
		// otherwise, while the fragment is still attached, the left list is refreshed to show the
		// imported items.
		BMApplication.getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				onShowProgressDialogListener.dismissProgressDialog();
				FragmentActivity activity = getActivity();
				if (activity instanceof AdditionalActivity) {
					activity.finish();
				} else if (activity != null) {
					activity.getSupportFragmentManager().findFragmentByTag(BMModel.getInstance().getCurrentAdditionalModuleType().getTag());
					Fragment leftFragment = activity.getSupportFragmentManager().findFragmentById(R.id.titles);
					if (leftFragment instanceof MBaseListCursorFragment) {
						((MBaseListCursorFragment) leftFragment).refresh();
					}
				}
			}
		});
	}

	/**
	 * Keeps the file browser's current folder, its adapter and the back header together, with the
	 * root fixed at the export folder.
	 */
	private class ImportDirectoryManager {

		private final String UNDO_STRING = "..";
		private FileSystemAdapter mFileAdapter;
		private File mCurrentDirectory;
		private String mRootDirectory;
		private TextView mTextViewTitle;
		private ListView listView;
		private RelativeLayout header;
		private View mHeaderView;

		public ImportDirectoryManager(int title,
									  ListView listView,
									  TextView titleView,
									  RelativeLayout header) {
			this.listView = listView;
			mTextViewTitle = titleView;
			this.header = header;
		}

		/**
		 * Hides the back header first, because the browser always starts at the root, where there
		 * is no parent to go back to.
		 */
		public void createImportList(Activity activity) {
			mHeaderView = createHeaderView(header);
			mHeaderView.setVisibility(View.GONE);
			String storageState = Environment.getExternalStorageState();
			// The browser is rooted at this folder on external storage, mounted or not, so saving
			// the state and an import always have a directory. If the storage is not mounted or the
			// folder is not a directory, mFileAdapter stays null and item clicks do nothing.
			mCurrentDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Bookmark Manager Export");
			mRootDirectory = mCurrentDirectory.getAbsolutePath();
			if (storageState.equals(Environment.MEDIA_MOUNTED) || storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				Log.e("mRootDirectory", mRootDirectory);
				if (mCurrentDirectory.isDirectory()) {
					File[] files = mCurrentDirectory.listFiles();
					mFileAdapter = new FileSystemAdapter(activity, R.layout.folder_chooser_item, files);
					mTextViewTitle.setText(mCurrentDirectory.getAbsolutePath());
					listView.setAdapter(mFileAdapter);
				}
			}
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
					// Only folders react to a click; files are shown but choosing one does
					// nothing, since the import takes the whole current folder.
					if (mFileAdapter != null) {
						File selectedFile = mFileAdapter.getItem(position);
						if (selectedFile != null) {
							if (selectedFile.isDirectory()) {
								mHeaderView.setVisibility(View.VISIBLE);
								mCurrentDirectory = selectedFile;
								mTextViewTitle.setText(mCurrentDirectory.getAbsolutePath());
								goToSelectedDirectory();
							}
						}
					}
				}
			});
		}

		/**
		 * Reuses the layout's own header as the back row, showing the undo icon and the ".."
		 * label; a click moves one level up.
		 */
		private View createHeaderView(RelativeLayout headerLayout) {
			ImageView icon = (ImageView) headerLayout.findViewById(R.id.icon);
			icon.setImageResource(R.drawable.ic_content_undo);
			TextView text = (TextView) headerLayout.findViewById(R.id.text);
			text.setText(UNDO_STRING);
			headerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					backToParentDirectory();
				}
			});
			return headerLayout;
		}

		/**
		 * The header is hidden once the parent is the root, for example going from root/A/B to
		 * root/A keeps it visible, while going from root/A to root hides it. If getParentFile
		 * returns null, the exception is caught and printed and the current folder stays as it
		 * was.
		 */
		private void backToParentDirectory() {
			try {
				if (mCurrentDirectory != null) {
					File parent = this.mCurrentDirectory.getParentFile();
					if (parent.getAbsolutePath().equals(mRootDirectory)) {
						mHeaderView.setVisibility(View.GONE);
					} else {
						mHeaderView.setVisibility(View.VISIBLE);
					}
					this.mCurrentDirectory = parent.getAbsoluteFile();
					mTextViewTitle.setText(this.mCurrentDirectory.getAbsolutePath());
					goToSelectedDirectory();
				}
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}

		/**
		 * Only shows the header when it was visible; it never hides it, relying on
		 * createImportList having just set it to GONE.
		 */
		public void restoreState(File lastDir, boolean headerVisibility) {
			mCurrentDirectory = lastDir;
			File[] files = mCurrentDirectory.listFiles();
			mTextViewTitle.setText(mCurrentDirectory.getAbsolutePath());
			// mFileAdapter is null when the folder was missing or the storage not mounted.
			if (mFileAdapter != null) {
				mFileAdapter.setFiles(files);
			}
			if (headerVisibility) {
				mHeaderView.setVisibility(View.VISIBLE);
			}
		}

		public boolean getHeaderVisibility() {
			return mHeaderView.getVisibility() == View.VISIBLE;
		}

		/**
		 * Used both for saving state and as the starting folder of an import; mCurrentDirectory is
		 * set by createImportList, so it is non-null once the view exists.
		 */
		public String getLastDir() {
			return mCurrentDirectory.getAbsolutePath();
		}

		/**
		 * The selection reset is posted so it runs after the list has taken the new files, putting
		 * the view back at the top.
		 */
		private void goToSelectedDirectory() {
			File[] files = mCurrentDirectory.listFiles();
			mFileAdapter.setFiles(files);
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelectionAfterHeaderView();
				}
			});
		}
	}

	/**
	 * Returns the text after the last dot, for example "links.txt" gives "txt"; a name with no dot
	 * gives lastIndexOf -1, so the whole name is returned.
	 */
	public String getFileExt(String fileName) {
		return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
	}

	private static LinkedList<BookmarkItemE> convertFromHTML(String content, long parentId) {
		LinkedList<BookmarkItemE> bookmarks = new LinkedList<>();
		Document doc = Jsoup.parse(content);
		Element head = doc.head();
		// Links are read only when the head contains both the UTF-8 content-type text and the word
		// "Bookmarks"; any other HTML gives an empty list.
		if (head != null) {
			String headStr = head.toString();
			if (headStr.contains("text/html; charset=UTF-8")
					&& headStr.contains("Bookmarks")) {
				Elements links = doc.select("a[href]");
				for (Element link : links) {
					// Each anchor with an href becomes a bookmark titled by its link text, under
					// the given parent id.
					bookmarks.addLast(new BookmarkItemE(
							link.text(),
							link.attr("href"),
							BookmarkItemType.BOOKMARK,
							parentId,
							Integer.toString(R.drawable.dark_bookmark),
							true));
				}
			}
		}
		return bookmarks;
	}

	/**
	 * The size check either returns true or throws BigFileSizeExeption before the file is opened.
	 * Lines are rejoined with "\n", so the returned text uses that line ending whatever the file
	 * used.
	 */
	public static String readDataFromFile(String filePath) throws FileNotFoundException, IOException, BigFileSizeExeption {
		StringBuilder content = new StringBuilder(1024);
		if (validateFileBySize(filePath, MAX_HTML_FILE_SIZE)) {
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while ((line = br.readLine()) != null) {
				content.append(line).append("\n");
			}
			br.close();
			fr.close();
		}
		return content.toString();
	}

	private static LinkedList<BookmarkItemE> convertFromTXT(String filePath, long parentId) throws FileNotFoundException, IOException, BigFileSizeExeption {
		LinkedList<BookmarkItemE> bookmarks = new LinkedList<>();
		if (validateFileBySize(filePath, MAX_TXT_FILE_SIZE)) {
			FileReader fr = new FileReader(filePath);
			BufferedReader br = new BufferedReader(fr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("www.")) {
					line = line.trim();
					bookmarks.add(new BookmarkItemE(
							line,
							line,
							BookmarkItemType.BOOKMARK,
							parentId,
							Integer.toString(R.drawable.dark_bookmark),
							true));
				}
			}
			br.close();
			fr.close();
		}
		return bookmarks;
	}

	/**
	 * Never returns false: a file longer than maxSize throws, anything else returns true. A
	 * missing file has length 0 and passes, leaving FileReader to throw.
	 */
	private static boolean validateFileBySize(String filePath, long maxSize) throws BigFileSizeExeption {
		File file = new File(filePath);
		if (file.length() > maxSize) {
			throw new BigFileSizeExeption();
		}
		return true;
	}

	/**
	 * Appends every entry of the folder to the queue with the current parentFolder, then continues
	 * the walk. A path that is not a readable folder gives null from listFiles and adds nothing.
	 */
	private void getCatalogItem(String path) {
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				Log.e("dir", files[i].getName() + "==" + files[i].isDirectory());
				listElement.add(new CatalogElement(files[i].getName(), files[i].getAbsolutePath(), parentFolder, files[i].isDirectory()));
			}
		}
		next();
	}

	/**
	 * Advances through the queue, expanding each folder through getCatalogItem, which calls back
	 * here, so the queue grows while it is being read. When the index passes the end, the counter
	 * is reset for the next import and the collected entries are written.
	 */
	private void next() {
		importCounter++;
		if (importCounter < listElement.size()) {
			if (listElement.get(importCounter).isFolder) {
				// Set before listing the folder so its children record this folder's name as their
				// parentName. Entries found before any folder is expanded get null, as set when
				// the import starts.
				parentFolder = listElement.get(importCounter).name;
				getCatalogItem(listElement.get(importCounter).path);
			} else {
				next();
			}
		} else {
			importCounter = -1;
			try {
				importFile();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Goes through entries in queue order. Because a folder is always queued before its contents,
	 * its database folder already exists when its children look up their parent by title.
	 */
	private void importFile() throws SQLException {
		for (int i = 0; i < listElement.size(); i++) {
			CatalogElement element = listElement.get(i);
			if (element.isFolder) {
				try {
					// A folder whose title already exists anywhere in the database is not created
					// again; matching is by title only, not by place in the tree.
					BookmarkItemE bookmarkE = BookmarkItemEDao.getItemByTitle(element.name);
					if (bookmarkE == null) {
						bookmarkE = BookmarkItemEDao.getItemByTitle(element.parentName);
						// Parent id 0 is used when the entry has no parent name or no item with
						// that title is found.
						long parentId = 0;
						if (bookmarkE != null) {
							parentId = bookmarkE.getId();
						}
						BookmarkItemEDao.addFolder(new BookmarkItemE(element.name, BookmarkItemType.FOLDER, parentId, Integer.toString(R.drawable.folder_blue)));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else {
				// The three extension checks are exact and case-sensitive, so for example
				// "Saved.HTML" or "notes.TXT" match none of them and are skipped.
				String filename = listElement.get(i).path;
				if (getFileExt(filename).equals("url")) {
					try {
						FileReader fr = new FileReader(filename);
						BufferedReader br = new BufferedReader(fr);
						String line;
						// Every line is checked, so the last line containing "URL=" in any letter
						// case sets element.data to the text after it. If no line matches, merge
						// runs with element.data as it was.
						while ((line = br.readLine()) != null) {
							Pattern p = Pattern.compile("URL=", Pattern.CASE_INSENSITIVE);
							Matcher m = p.matcher(line);
							if (m.find()) {
								element.data = line.substring(m.end());
							}
						}
						br.close();
						fr.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					merge(element);
				}
				if (getFileExt(filename).equals("txt")) {
					try {
						// Bookmarks from text and HTML files are passed on as name and address
						// pairs, and merge decides whether each updates an existing bookmark or
						// becomes a new one.
						LinkedList<BookmarkItemE> bookmarks = convertFromTXT(filename, 0);
						for (BookmarkItemE bookmarkItemE : bookmarks) {
							CatalogElement elementFromTxt = new CatalogElement(bookmarkItemE.getTitle(), bookmarkItemE.getHref());
							merge(elementFromTxt);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (BigFileSizeExeption e) {
						// import runs on a worker thread, the toast needs the UI thread
						importActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(importActivity, importActivity.getString(R.string.toast_big_file_import_error), Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
				if (getFileExt(filename).equals("html")) {
					try {
						LinkedList<BookmarkItemE> bookmarks = convertFromHTML(readDataFromFile(filename), 0);
						for (BookmarkItemE bookmarkItemE : bookmarks) {
							CatalogElement elementFromHtml = new CatalogElement(bookmarkItemE.getTitle(), bookmarkItemE.getHref());
							merge(elementFromHtml);
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (BigFileSizeExeption e) {
						// import runs on a worker thread, the toast needs the UI thread
						importActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(importActivity, importActivity.getString(R.string.toast_big_file_import_error), Toast.LENGTH_SHORT).show();
							}
						});
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Reads all items and updates every bookmark whose address equals element.data, so duplicates
	 * in the database are all retitled. A new bookmark is added only when none matched.
	 */
	private void merge(CatalogElement element) {
		try {
			boolean isExist = false;
			BookmarkItemE bookmarkE;
			List<BookmarkItemE> bookmarks = BookmarkItemEDao.getAllItems();
			for (BookmarkItemE bookmarkItemE : bookmarks) {
				if (bookmarkItemE.getType().getIndex() == BookmarkItemType.BOOKMARK.getIndex()) {
					if (bookmarkItemE.getHref().equals(element.data)) {
						// The title drops the last extension, for example "News.url" becomes
						// "News"; a name like ".hidden" has its dot at index 0 and is kept whole.
						if (element.name.lastIndexOf('.') > 0) {
							bookmarkItemE.setTitle(element.name.substring(0, element.name.lastIndexOf('.')));
						} else {
							bookmarkItemE.setTitle(element.name);
						}
						// Replaces the bookmark's browser with a new BrowserItemE before saving
						// the update.
						bookmarkItemE.setBrowser(new BrowserItemE());
						BookmarkItemEDao.update(bookmarkItemE);
						isExist = true;
					}
				}
			}
			if (!isExist) {
				// The parent is the item whose title equals the entry's parentName, with 0 when
				// none is found.
				bookmarkE = BookmarkItemEDao.getItemByTitle(element.parentName);
				long parentId = 0;
				if (bookmarkE != null) {
					parentId = bookmarkE.getId();
				}
				BookmarkItemEDao.addBookmark(new BookmarkItemE(
						element.name,
						element.data,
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
