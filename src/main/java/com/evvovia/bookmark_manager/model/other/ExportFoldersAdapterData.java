/*
 * Supplies the cursor from BookmarkItemEDao.getAllFolders for export folder lists, with no search
 * or parent filtering.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;

import java.sql.SQLException;

public class ExportFoldersAdapterData implements AdapterData {
	@Override
	public Cursor getAllItems() throws SQLException {
		return BookmarkItemEDao.getAllFolders();
	}
}
