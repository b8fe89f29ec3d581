/*
 * Returns favorite items as a cursor, narrowed by the model's search query when that query is
 * non-empty. A null or empty query yields the full favorites cursor.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;

import java.sql.SQLException;

public class FavoritesAdapterData implements AdapterData {
	@Override
	public Cursor getAllItems() throws SQLException {
		Cursor c = null;

		String query = BMModel.getInstance().getQueryForSearch();

		if (query != null && query.length() > 0) {
			c = BookmarkItemEDao.getAllFavoriteItemsByQueryForSearch(query);
		} else {
			c = BookmarkItemEDao.getAllFavoriteItems();
		}

		return c;
	}
}
