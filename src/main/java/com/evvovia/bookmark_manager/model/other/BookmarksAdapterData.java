/*
 * Chooses the cursor for the bookmark list. A non-empty search query returns the search matches;
 * otherwise the cursor holds the items of one parent folder in the preferred sort order.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;

import java.sql.SQLException;
import java.util.LinkedList;

public class BookmarksAdapterData implements AdapterData {
	public BookmarksAdapterData() {

	}

	@Override
	public Cursor getAllItems() throws SQLException {
		Cursor c = null;

		String query = BMModel.getInstance().getQueryForSearch();

		if (query != null && query.length() > 0) {
			c = BookmarkItemEDao.getAllItemsByQueryForSearch(query);
		} else {
			long id = 0;

			// The first element of the parent id list selects the folder shown. A null or empty
			// list falls back to parent id 0.
			LinkedList<Long> ids = BMModel.getInstance().getBookmarksParentIDs();

			if (ids != null && ids.size() > 0) {
				id = ids.getFirst();
			}

			c = BookmarkItemEDao.getAllItemsByParentID(id, PrefUtil
					.isAlphaSortOrder(BMApplication.getContext()));
		}

		return c;
	}
}
