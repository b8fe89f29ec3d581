/*
 * Lists the items of the folder currently chosen in the copy or move screen, ordered by the
 * alphabetical sort preference, with no search filtering.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;

import java.sql.SQLException;
import java.util.LinkedList;

public class CopyOrMoveAdapterData implements AdapterData {
	@Override
	public Cursor getAllItems() throws SQLException {
		long id = 0;

		// The first element of the edit parent id list selects the folder. A null or empty list
		// means parent id 0.
		LinkedList<Long> ids = BMModel.getInstance().getBookmarksParenIdsForEdit();
		if (ids != null && ids.size() > 0) {
			id = ids.getFirst();
		}

		return BookmarkItemEDao.getAllItemsByParentID(id, PrefUtil
				.isAlphaSortOrder(BMApplication.getContext()));
	}
}
