/*
 * Static base for the DAO classes: each call fetches the shared DatabaseHelper for the application
 * Context, and OrmLite DAOs and transactions are obtained from it.
 */
package com.evvovia.bookmark_manager.persistence.dao;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.persistence.DatabaseHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.concurrent.Callable;

public class GenericDao<T, PK> {

    protected static DatabaseHelper getHelper() {
        // Creates the shared helper on the first DAO call.
        return DatabaseHelper.getHelper(BMApplication.getContext());
    }

    protected static Dao<BookmarkItemE, Long> getBookmarkDao() throws SQLException {
        // OrmLite's DaoManager caches DAOs by class, so repeated calls reuse one.
        return getHelper().getDao(BookmarkItemE.class);
    }

    protected static Dao<BrowserItemE, Long> getBrowserDao() throws SQLException {
        return getHelper().getDao(BrowserItemE.class);
    }

    protected static <T> T runInTransaction(DatabaseHelper dh, Callable<T> callable) throws SQLException {
        // The transaction commits when the callable returns and rolls back when it throws; the
        // exception reaches the caller as SQLException.
        return TransactionManager.callInTransaction(dh.getConnectionSource(), callable);
    }

    /**
     * Returns the first row whose field equals uid, or null when none does.
     */
    protected static <T> T findByField(final Dao<T, Long> dao, final String field, final Long uid) throws SQLException {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();

        queryBuilder
                .where()
                .eq(field, uid);

        final PreparedQuery<T> preparedQuery = queryBuilder.prepare();

        return dao.queryForFirst(preparedQuery);
    }
}
