/*
 * Keeps the browserItem table in step with the browsers on the device, and rows are only
 * deactivated, never deleted. merge upserts the given browsers by package name and then marks
 * every other row inactive. isNeedUpdate compares the installed package set with the active rows
 * to decide whether a merge is due. Readers get the active browsers as entities, as a count or as
 * a Cursor sorted by title.
 */
package com.evvovia.bookmark_manager.persistence.dao;

import android.database.Cursor;

import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class BrowserItemEDao extends GenericDao {

    public static void merge(final Collection<BrowserItemE> browserList) throws SQLException {
        final Dao<BrowserItemE, Long> dao = getBrowserDao();

        runInTransaction(getHelper(), new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // Collects the id of every listed browser, new or existing, so that all others can
                // be deactivated.
                List<Long> idList = new ArrayList<Long>();
                for (BrowserItemE browserItem : browserList) {
                    BrowserItemE existBrowser = getItemByPackage(browserItem.getBrowserPackage());
                    if (existBrowser != null) {
                        existBrowser.update(browserItem);
                        dao.update(existBrowser);
                    } else {
                        dao.create(browserItem);
                        // The created item stands in for the missing row, so its id goes into
                        // idList.
                        existBrowser = browserItem;
                    }
                    idList.add(existBrowser.getId());
                }
                // This runs inside the same transaction, so the upserts and the deactivation
                // commit or roll back together.
                updateItemsByIDList(idList);
                return null;
            }
        });
    }

    public static void updateItemsByIDList(final Collection<Long> ids) throws SQLException {
        final Dao<BrowserItemE, Long> dao = getBrowserDao();

        final UpdateBuilder<BrowserItemE, Long> updateBuilder = dao.updateBuilder();
        // Rows whose ids are in ids keep their current isActive value; only the others are set to
        // false.
        updateBuilder
                .updateColumnValue(BrowserItemE.FIELD_IS_ACTIVE, false)
                .where()
                .notIn(BrowserItemE.FIELD_ID, ids);

        final PreparedUpdate<BrowserItemE> preparedUpdate = updateBuilder.prepare();
        dao.update(preparedUpdate);
    }

    public static boolean isEmpty() throws SQLException {
        // Counts all rows, active or not.
        return getBrowserDao().countOf() == 0;
    }

    public static BrowserItemE getItemByPackage(String browserPackage) throws SQLException {
        final Dao<BrowserItemE, Long> dao = getBrowserDao();

        final QueryBuilder<BrowserItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BrowserItemE.FIELD_BROWSER_PACKAGE, browserPackage);

        final PreparedQuery<BrowserItemE> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }

    public static List<BrowserItemE> getAllAvalibleBrowsers() throws SQLException {
        final Dao<BrowserItemE, Long> dao = getBrowserDao();

        final QueryBuilder<BrowserItemE, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(BrowserItemE.FIELD_IS_ACTIVE, true);

        final PreparedQuery<BrowserItemE> preparedQuery = queryBuilder.prepare();

        return dao.query(preparedQuery);
    }

    public static Cursor getBrowsers() throws SQLException {
        return getHelper().getReadableDatabase().rawQuery("select * from browserItem where isActive = " + String.valueOf(1) + " order by title", new String[]{});
    }

    public static boolean isNeedUpdate(Collection<String> browserPackageList) throws SQLException {
        Dao<BrowserItemE, Long> dao = getBrowserDao();
        // Worked example: active rows {a, b} and installed {a, c} give 1 against 2, so the result
        // is true (b is gone); installed {a, b, c} gives 2, 2 and a size of 3, so it is true (c is
        // new); installed {a, b} gives 2, 2 and 2, so it is false.
        long activeInListCount = dao.countOf(dao.queryBuilder()
                .setCountOf(true)
                .where()
                .eq(BrowserItemE.FIELD_IS_ACTIVE, true)
                .and()
                .in(BrowserItemE.FIELD_BROWSER_PACKAGE, browserPackageList)
                .prepare());
        long activeCount = getCountOfAvalibleBrowsers();

        return (activeInListCount != activeCount || browserPackageList.size() != activeCount);
    }

    public static long getCountOfAvalibleBrowsers() throws SQLException {
        Dao<BrowserItemE, Long> dao = getBrowserDao();
        // Counts only the rows with isActive true.
        return dao.countOf(dao.queryBuilder()
                .setCountOf(true)
                .where()
                .eq(BrowserItemE.FIELD_IS_ACTIVE, true)
                .prepare());
    }


}
