/*
 * Static data access for the folder and bookmark rows of the bookmarkItem table, all through the
 * shared helper that GenericDao supplies. The add methods run in an OrmLite transaction and merge
 * with a matching row rather than insert a duplicate; the updates and deletes go straight through
 * the DAO. Lists for display are returned as raw Cursors from the readable database, and the
 * caller is left to close each one. Lookups by title, parent or id return entity objects or lists.
 */
package com.evvovia.bookmark_manager.persistence.dao;

import android.database.Cursor;

import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

public class BookmarkItemEDao extends GenericDao {
    /**
     * The history queries compare visited_date with text in this pattern; the fixed-width form
     * makes text order match time order, and precision stops at the minute.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * Returns true when a row was inserted, or false when a bookmark with the same title, href and
     * parent was updated instead. In the update case item takes the existing id, so callers can
     * keep using item afterwards.
     */
    public static boolean addBookmark(final BookmarkItemE item) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        return runInTransaction(getHelper(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The lookup and the write share one transaction; an exception in either rolls
                // both back.
                final BookmarkItemE existItem = getItemByTitleAndHrefAndParentID(item.getTitle(), item.getHref(), item.getParentID());
                if (existItem != null) {
                    item.setId(existItem.getId());
                    existItem.update(item);
                    dao.update(existItem);
                    return false;
                } else {
                    dao.create(item);
                    return true;
                }
            }
        }
        );
    }

    /**
     * Inserts with no duplicate check; it returns true or throws.
     */
    public static boolean addStrictItem(final BookmarkItemE item) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        return runInTransaction(getHelper(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                dao.create(item);
                return true;
            }
        }
        );
    }

    /**
     * Same merge as addBookmark, but folders match on title and parent only, so one parent never
     * gets two folders of one name through this method.
     */
    public static boolean addFolder(final BookmarkItemE item) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        return runInTransaction(getHelper(), new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                final BookmarkItemE existItem = getItemByTitleAndParentID(item.getTitle(), item.getParentID());
                if (existItem != null) {
                    item.setId(existItem.getId());
                    existItem.update(item);
                    dao.update(existItem);
                    return false;
                } else {
                    dao.create(item);
                    return true;
                }
            }
        }
        );
    }

    /**
     * Writes all of item's fields to the row with item's id, so item needs an id already.
     */
    public static void update(final BookmarkItemE item) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();
        dao.update(item);
    }

    /**
     * Changes only the favorite column of that one row; an id with no row changes nothing.
     */
    public static void updateIsFavoriteByID(Long id, boolean isFavorite) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final UpdateBuilder<BookmarkItemE, Long> updateBuilder = dao.updateBuilder();
        updateBuilder
                .updateColumnValue(BookmarkItemE.FIELD_FAVORITE, isFavorite)
                .where()
                .eq(BookmarkItemE.FIELD_ID, id);

        PreparedUpdate<BookmarkItemE> preparedUpdate = updateBuilder.prepare();
        dao.update(preparedUpdate);
    }

    /**
     * Rows are kept and only their visit date is cleared, so they drop out of the history date
     * queries.
     */
    public static void clearHistory() throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final UpdateBuilder<BookmarkItemE, Long> updateBuilder = dao.updateBuilder();
        updateBuilder
                .updateColumnValue(BookmarkItemE.FIELD_VISITED_DATE, null)
                .where()
                .isNotNull(BookmarkItemE.FIELD_VISITED_DATE);

        final PreparedUpdate<BookmarkItemE> preparedUpdate = updateBuilder.prepare();
        dao.update(preparedUpdate);
    }

    /*
    * Methods where we select items directly from db with raw queries
    */
    public static Cursor getAllItemsByParentID(Long parentID, boolean alphabetic) throws SQLException {
        // Ordering by type groups the rows of each type together, and alphabetic adds title order
        // within each group. A null parentID is concatenated as "parentID = null", which matches
        // no row.
        if (alphabetic) {
            return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where parentID = " + parentID + " order by type, title ASC", new String[]{});
        }

        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where parentID = " + parentID + " order by type", new String[]{});
    }

    public static Cursor getAllFoldersByParentID(Long parentID) throws SQLException {
        // The type column is compared with BookmarkItemType's index, so the column must hold that
        // index.
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where parentID = " + parentID + " and type = " + String.valueOf(BookmarkItemType.FOLDER.getIndex()), new String[]{});
    }

    public static Cursor getAllFolders() throws SQLException {
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where type = " + String.valueOf(BookmarkItemType.FOLDER.getIndex()), new String[]{});
    }

    public static Cursor getAllItemsByQueryForSearch(String query) throws SQLException {
        // Surrounding the query with % makes a substring match; an empty query gives "%%" and
        // returns every bookmark. The text is bound as arguments, but any % or _ in it still acts
        // as a wildcard.
        String like = "%" + query + "%";
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where type = " + String.valueOf(BookmarkItemType.BOOKMARK.getIndex()) + " and ( title like ? or href like ?)", new String[]{like, like});
    }

    public static Cursor getHistoryItemsByQueryForSearch(String query, Date firstDate, Date secondDate) throws SQLException {
        String like = "%" + query + "%";
        // BETWEEN includes both ends, each cut to the minute; the newest visits come first, and
        // rows with a null visited_date never match.
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where type = " + String.valueOf(BookmarkItemType.BOOKMARK.getIndex()) + " and visited_date between '" + sdf.format(firstDate) + "' and '" + sdf.format(secondDate) + "' and ( title like ? or href like ?) order by visited_date desc", new String[]{like, like});
    }

    public static Cursor getHistoryItemsByDates(Date firstDate, Date secondDate) throws SQLException {
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where type = " + String.valueOf(BookmarkItemType.BOOKMARK.getIndex()) + " and visited_date between '" + sdf.format(firstDate) + "' and '" + sdf.format(secondDate) + "' order by visited_date desc", new String[]{});
    }

    public static Cursor getAllFavoriteItems() throws SQLException {
        // There is no type filter here, so favorite folders are returned too, unlike the search
        // variant below.
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where isFavorite = " + String.valueOf(1), new String[]{});
    }

    public static Cursor getAllFavoriteItemsByQueryForSearch(String query) throws SQLException {
        String like = "%" + query + "%";
        return getHelper().getReadableDatabase().rawQuery("select * from bookmarkItem where isFavorite = " + String.valueOf(1) + " and type = " + String.valueOf(BookmarkItemType.BOOKMARK.getIndex()) + " and ( title like ? or href like ?)", new String[]{like, like});
    }

    /*
    * Methods where we select items via the ORMLite DAO
    */


    public static BookmarkItemE getItemByTitleAndHrefAndParentID(final String title, final String href, final long parentID) throws SQLException {
        // Matches only BOOKMARK rows and returns the first match or null; addBookmark treats null
        // as a request to insert.
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BookmarkItemE.FIELD_TITLE, title)
                .and()
                .eq(BookmarkItemE.FIELD_HREF, href)
                .and()
                .eq(BookmarkItemE.FIELD_PARENT_ID, parentID)
                .and()
                .eq(BookmarkItemE.FIELD_TYPE, BookmarkItemType.BOOKMARK);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }


    /**
     * Matches any type under any parent; when several rows share the title, which one comes first
     * is up to the database.
     */
    public static BookmarkItemE getItemByTitle(final String title) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BookmarkItemE.FIELD_TITLE, title);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Returns null when no row has this id.
     */
    public static BookmarkItemE getItemByID(final Long id) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BookmarkItemE.FIELD_ID, id);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Matches only FOLDER rows; addFolder and onUpgrade use it to find a folder by name within one
     * parent.
     */
    public static BookmarkItemE getItemByTitleAndParentID(final String title, final long parentID) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BookmarkItemE.FIELD_TITLE, title)
                .and()
                .eq(BookmarkItemE.FIELD_PARENT_ID, parentID)
                .and()
                .eq(BookmarkItemE.FIELD_TYPE, BookmarkItemType.FOLDER);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    public static Set<Long> getAllIDByParentIDs(final Collection<Long> parentIdList) throws SQLException {
        // A TreeSet returns the ids unique and in ascending order.
        Set<Long> itemIDs = new TreeSet<Long>();

        for (BookmarkItemE b : getAllItemsByParentIDs(parentIdList)) {
            itemIDs.add(b.getId());
        }
        return itemIDs;
    }

    /**
     * Finds only the direct children of the given parents; deeper levels need another call with
     * the returned ids.
     */
    public static List<BookmarkItemE> getAllItemsByParentIDs(final Collection<Long> parentIdList) throws SQLException {
        final List<BookmarkItemE> resultItemsList = new ArrayList<BookmarkItemE>();

        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();
        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .in(BookmarkItemE.FIELD_PARENT_ID, parentIdList);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        resultItemsList.addAll(dao.query(preparedQuery));

        return resultItemsList;
    }

    public static List<BookmarkItemE> getAllItemsByIDs(Collection<Long> idList) throws SQLException {
        final List<BookmarkItemE> resultItemsList = new ArrayList<BookmarkItemE>();

        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();
        final QueryBuilder<BookmarkItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .in(BookmarkItemE.FIELD_ID, idList);

        final PreparedQuery<BookmarkItemE> preparedQuery = queryBuilder.prepare();

        resultItemsList.addAll(dao.query(preparedQuery));

        return resultItemsList;
    }

    public static void deleteAllItemsByID(final Collection<Long> idList) throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();
        // Deletes exactly these ids; rows whose parent is among them are left in place.
        dao.deleteIds(idList);
    }

    public static void deleteAllItems() throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();

        final DeleteBuilder<BookmarkItemE, Long> deleteBuilder = dao.deleteBuilder();

        // Every stored row has an id, so this condition deletes the whole table.
        deleteBuilder
                .where()
                .isNotNull(BookmarkItemE.FIELD_ID);

        final PreparedDelete<BookmarkItemE> preparedDelete = deleteBuilder.prepare();
        dao.delete(preparedDelete);
    }

    public static List<BookmarkItemE> getAllItems() throws SQLException {
        final Dao<BookmarkItemE, Long> dao = getBookmarkDao();
        // Loads every folder and bookmark row into memory at once.
        return dao.queryForAll();
    }
}
