/*
 * Copies bookmarks between the device's browser bookmark providers and the app's own bookmark
 * table. getDefaultBookmarks reads each provider URI in a fixed set, keeping only rows flagged as
 * bookmarks. It makes sure a single import folder exists, creating it once and saving its id in
 * preferences, then stores every row with a title and URL under that folder. setDefaultBookmarks
 * goes the other way and inserts the app's plain bookmarks into the stock browser provider.
 */
package com.evvovia.bookmark_manager.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Browser;

import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AndroidBookmarksManager {

    /**
     * Provider URIs tried on import. Because this is a HashSet, the order of visits is not fixed,
     * and a query that returns a null cursor is passed over.
     */
    private static Set<String> availableBookmarksProviders = new HashSet<String>(Arrays.asList(Constants.BOKKMARKS_DEFAULT, Constants.BOKKMARKS_URI_CHROME, Constants.BOKKMARKS_URI_SAMSUNG_S_));

    /**
     * Marker for "no folder yet". Any id above it counts as usable, so an id of 0 is accepted.
     */
    private static final long DEFAULT_INVALID_FOLDER_ID = -1;

    public static void getDefaultBookmarks(Activity activity) {
        // Any exception ends the whole loop, so providers not yet visited are not read. The
        // exception is printed and not rethrown.
        try {
            for (String rawUri : availableBookmarksProviders) {
                Uri bookmarksUri = Uri.parse(rawUri);
                String[] rowProjection = new String[] {Browser.BookmarkColumns.TITLE, Browser.BookmarkColumns.URL};
                String sel = Browser.BookmarkColumns.BOOKMARK + " = 1"; // 0 = history, 1 = bookmark
                Cursor cursor = activity.getContentResolver().query(bookmarksUri, rowProjection, sel, null, null);
                if (cursor != null) {
                    cursor.moveToFirst();
                    // Stays at the marker if creating the folder fails, which makes the check
                    // below skip every row of this provider.
                    long folderId = DEFAULT_INVALID_FOLDER_ID;
                    // The folder is created only while the saved id is at or below the marker.
                    // Once one provider has saved an id, later providers and later calls reuse it,
                    // so all imports share one folder, created with parent 0.
                    if (PrefUtil.getAndroidBookmarksFolderId(activity.getApplicationContext()) <= DEFAULT_INVALID_FOLDER_ID) {
                        BookmarkItemE folderAndroidBookmark = new BookmarkItemE(activity.getString(R.string.android_bookmarks), BookmarkItemType.FOLDER, 0L, Integer.toString(R.drawable.folder_blue));
                        try {
                            BookmarkItemEDao.addFolder(folderAndroidBookmark);
                            // The new folder's id is read back by looking it up by its title, then
                            // saved so that later calls skip creation.
                            folderId = BookmarkItemEDao.getItemByTitle(activity.getString(R.string.android_bookmarks)).getId();
                            PrefUtil.setAndroidBookmarksFolderId(activity.getApplicationContext(), folderId);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    } else {
                        folderId = PrefUtil.getAndroidBookmarksFolderId(activity.getApplicationContext());
                    }
                    // moveToFirst returns false on an empty cursor, so an empty result skips the
                    // loop but still reaches close.
                    if (folderId > DEFAULT_INVALID_FOLDER_ID && cursor.moveToFirst()) {
                        if (cursor.getCount() > 0) {
                            while (cursor.isAfterLast() == false) {
                                String title = cursor.getString(cursor
                                        .getColumnIndexOrThrow(Browser.BookmarkColumns.TITLE));
                                String url = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow(Browser.BookmarkColumns.URL));
                                // Rows without a title or URL are skipped, as a null title would
                                // throw inside the BookmarkItemE constructor.
                                if (url != null && title != null) {
                                    try {
                                        // The image is set to the dark bookmark drawable id as
                                        // text, with the resource flag true, so it is read as a
                                        // resource id.
                                        BookmarkItemEDao.addBookmark(new BookmarkItemE(title, url, BookmarkItemType.BOOKMARK, folderId, Integer.toString(R.drawable.dark_bookmark), true));
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                }
                                cursor.moveToNext();
                            }
                        }
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only items of type BOOKMARK are written, so folders are skipped and the folder tree is
     * flattened. Each call inserts anew and does not look for rows already present.
     */
    public static void setDefaultBookmarks(Activity activity, List<BookmarkItemE> listToExport) {
        for (BookmarkItemE bookmark : listToExport) {
            if (bookmark.getType().getIndex() == BookmarkItemType.BOOKMARK.getIndex()) {
                ContentValues bookmarkValues = new ContentValues();
                bookmarkValues.put(Browser.BookmarkColumns.TITLE, bookmark.getTitle());
                bookmarkValues.put(Browser.BookmarkColumns.URL, bookmark.getHref());
                bookmarkValues.put(Browser.BookmarkColumns.BOOKMARK, 1);
                activity.getContentResolver().insert(Browser.BOOKMARKS_URI, bookmarkValues);
            }
        }
    }
}
