/*
 * Opens the app's SQLite database file in the app's external files directory through OrmLite and
 * creates the bookmark and browser tables from their entity classes on first open. On a version
 * change, onUpgrade drops and recreates those two tables and then refills the browser table from
 * the browsers BrowserUtils reports. When the old version is 1, it also copies each row of the old
 * category table into a root folder, with that category's bookmarks placed under it. getHelper
 * hands out one shared instance, which the DAO classes reach through GenericDao; releaseHelper
 * closes it, so the next getHelper builds a new one.
 */
package com.evvovia.bookmark_manager.persistence;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.persistence.dao.BrowserItemEDao;
import com.evvovia.bookmark_manager.util.BrowserUtils;
import com.ixlaro.bookmarkmanager.lite.R;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * getDbName joins this name to the external files directory path.
     */
    private static final String DATABASE_NAME = "bookmarks_paid.db";
    /**
     * Raising this makes SQLite call onUpgrade on the next open, which empties both entity tables
     * before migrating.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * The one shared helper; it is null until getHelper runs and again after releaseHelper.
     */
    private static DatabaseHelper instance;
    /**
     * Holds the Context of the latest construction; onCreate and onUpgrade read it for the path
     * and for BrowserUtils.
     */
    private static Context context;

    /**
     * Table and column names of the version-1 schema, read by the raw queries in onUpgrade.
     */
    public static final String TABLE_CATEGORY = "category";
    public static final String COLUMN_CATEGORY = "category";
    public static final String COLUMN_CATEGORY_NAME = "name";
    public static final String COLUMN_CATEGORY_ID = "_id";

    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_URL = "url";
    public static final String COLUMN_TITLE = "title1";
    public static final String COLUMN_IS_VISITED = "isVisited";
    public static final String COLUMN_LAST_VISITED = "lastVisited";
    public static final String COLUMN_BROWSER_NAME = "browserName";
    public static final String COLUMN_BROWSER_PACKAGE = "browserPackageName";

    /**
     * Returns the shared helper instance, creating it on first use.
     */
    public static synchronized DatabaseHelper getHelper(final Context context) {
        // Synchronized on the class so two threads can't both see null and build two helpers; once
        // the instance exists, the Context argument is ignored.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }

        return instance;
    }

    /**
     * Closes and releases the shared helper instance.
     */
    public static synchronized void releaseHelper() {
        // A helper must exist when this runs; afterwards the next getHelper call opens a fresh
        // helper.
        instance.close();
        instance = null;
    }

    private DatabaseHelper(final Context context) {
        // An absolute path as the name makes SQLiteOpenHelper open that file instead of one in the
        // private databases folder; a null factory uses the default cursors.
        super(context, getDbName(context), null, DATABASE_VERSION);
        DatabaseHelper.context = context;
        Log.e(DatabaseHelper.class.getName(), "DBhelper was instantiated {" + getDbName(context) + "}");
    }

    public static String getDbName(Context context) {
        // getExternalFilesDir(null) is the app-specific directory on shared storage, so the result
        // looks like <that directory>/bookmarks_paid.db.
        return context.getExternalFilesDir(null).getAbsolutePath() + "/" + DATABASE_NAME;
    }

    /*
     * @param db The database.
     * @param connectionSource A connection to the database.
     */
    @Override
    public void onCreate(final SQLiteDatabase db, final ConnectionSource connectionSource) {
        try {
            Log.e("onCreateDB", "DB was created {" + getDbName(context) + "}");
            // Runs only when the file has no schema yet; each table's columns come from the
            // annotated entity class.
            TableUtils.createTable(connectionSource, BookmarkItemE.class);
            TableUtils.createTable(connectionSource, BrowserItemE.class);
        } catch (final SQLException e) {
            Log.e(DatabaseHelper.class.getName(), "DB wasn't created {" + getDbName(context) + "}");
            // onCreate can't throw the checked SQLException, so it is wrapped unchecked, which
            // makes the database open fail.
            throw new RuntimeException(e);
        }
    }

    /*
     * @param db The database.
     * @param connectionSource A connection to the database.
     * @param oldVersion the previous version.
     * @param newVersion the new version of the database.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final ConnectionSource connectionSource, final int oldVersion, final int newVersion) {
        try {
            Log.e("onUpdateDB", "oldVer = " + oldVersion + " newVersion = " + newVersion);
            // Passing true ignores errors such as a table that does not exist yet. Only these two
            // tables are dropped; the old category and bookmarks tables stay and are read below.
            TableUtils.dropTable(connectionSource, BookmarkItemE.class, true);
            TableUtils.dropTable(connectionSource, BrowserItemE.class, true);

            // Rows in the current entity tables are lost at this point, so only data from the old
            // category and bookmarks tables is carried over.
            onCreate(db, connectionSource);

            // The browser table is refilled first so that getItemByPackage below can attach a
            // browser to migrated bookmarks. With the table empty and, say, three browsers
            // installed, isNeedUpdate sees 0 active rows against a set of 3 and returns true; with
            // no browsers installed, it returns false and merge is skipped.
            List<ResolveInfo> list = BrowserUtils.getBrowsersData(context);
            Set<String> browsersPackages = BrowserUtils.getBrowsersPackageNames(list);

            if (BrowserItemEDao.isNeedUpdate(browsersPackages)) {
                BrowserItemEDao.merge(BrowserUtils.getBrowserApps(context, list));
            }

            // Any other old version just leaves the recreated tables empty.
            if (oldVersion == 1) {
                String categoryQuery = "SELECT " + COLUMN_CATEGORY_NAME + "," + COLUMN_CATEGORY_ID + " FROM " + TABLE_CATEGORY;
                Cursor categoryCursor = db.rawQuery(categoryQuery, null);

                while (categoryCursor.moveToNext()) {
                    int categoryId = categoryCursor.getInt(categoryCursor.getColumnIndex(COLUMN_CATEGORY_ID));
                    String name = categoryCursor.getString(categoryCursor.getColumnIndex(COLUMN_CATEGORY_NAME));
                    Log.e("LOG_TAG", " HAS NAME " + name);
                    // Each category becomes a folder at the root (parent 0) with the blue folder
                    // icon; addFolder merges into an existing root folder of the same name, so two
                    // categories with one name share a folder.
                    BookmarkItemEDao.addFolder(new BookmarkItemE(name, BookmarkItemType.FOLDER, 0l, Integer.toString(R.drawable.folder_blue)));
                    // The folder just added is looked up by its title among the root folders, so
                    // a bookmark of the same title can't take its place. If nothing is found,
                    // the bookmarks go to the root (0).
                    BookmarkItemE item = BookmarkItemEDao.getItemByTitleAndParentID(name, 0l);
                    long parentId = 0l;
                    if (item != null) {
                        parentId = item.getId();
                    }

                    // categoryId is an int, so the concatenation puts a plain number literal in
                    // the WHERE clause.
                    String bookmarkQuery = "SELECT " + COLUMN_TITLE + "," + COLUMN_URL + "," + COLUMN_BROWSER_PACKAGE + "," + COLUMN_BROWSER_NAME + "," + COLUMN_LAST_VISITED + " FROM " + TABLE_BOOKMARKS + " WHERE " + COLUMN_CATEGORY + "=" + categoryId;
                    Cursor bookmarkCursor = db.rawQuery(bookmarkQuery, null);

                    String title, browserPackage, browserName, url, lastVisited;
                    while (bookmarkCursor.moveToNext()) {
                        title = bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_TITLE));
                        browserPackage = bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_BROWSER_PACKAGE));
                        browserName = bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_BROWSER_NAME));
                        url = bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_URL));
                        lastVisited = bookmarkCursor.getString(bookmarkCursor.getColumnIndex(COLUMN_LAST_VISITED));
                        Log.e("LOG_TAG", " \tHAS NAME " + name + " HAS TITLE " + title);

                        // Rows lacking a title or url are skipped. addBookmark merges with an
                        // existing bookmark of the same title, href and folder, so repeats within
                        // a category collapse to one row.
                        if (title != null && url != null) {
                            BookmarkItemE bookmark = new BookmarkItemE(title, url, BookmarkItemType.BOOKMARK, parentId, Integer.toString(R.drawable.dark_bookmark), true);
                            Log.e("Pack", browserPackage + "  " + browserName);
                            BookmarkItemEDao.addBookmark(bookmark);

                            // addBookmark has already given bookmark its id, either from create or
                            // from the matched row, which the update here needs. The value is
                            // parsed as epoch milliseconds, e.g. "1000" is one second after the
                            // epoch; non-numeric text makes parseLong throw NumberFormatException
                            // out of onUpgrade.
                            if (lastVisited != null) {
                                bookmark.setVisitedDate(new Date(Long.parseLong(lastVisited)));
                                BookmarkItemEDao.update(bookmark);
                            }

                            // A browser is attached only when the old row names a package and the
                            // refreshed browser table has a row for it; otherwise the bookmark
                            // stays without one.
                            if (browserPackage != null && browserName != null) {
                                BrowserItemE browserItem = BrowserItemEDao.getItemByPackage(browserPackage);
                                if (browserItem != null) {
                                    Log.e("Browser", browserItem.getTitle());
                                    bookmark.setBrowser(browserItem);
                                    BookmarkItemEDao.update(bookmark);
                                }
                            }
                        }
                    }

                    // Each category's cursor is closed before the next category is read.
                    bookmarkCursor.close();
                }

                categoryCursor.close();
            }

        } catch (final SQLException e) {
            // Rethrown unchecked, as in onCreate, so the upgrade fails: its transaction is rolled
            // back and the version does not advance past unmigrated bookmarks.
            throw new RuntimeException(e);
        }
    }

}
