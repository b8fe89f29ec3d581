/*
 * Supplies history items for one ModuleType period, bounded by ModuleType.getFirstDate and
 * getSecondDate. The items are further filtered by the model's search query when that query is
 * non-empty.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;

import java.sql.SQLException;

public class HistoryAdapterData implements AdapterData {
	private ModuleType type;

	public HistoryAdapterData(ModuleType type) {
		this.type = type;
	}

	/**
	 * Lets one instance switch periods; the next getAllItems call uses the new type.
	 */
	public void setType(ModuleType type) {
		this.type = type;
	}

	@Override
	public Cursor getAllItems() throws SQLException {
		Cursor c = null;

		String query = BMModel.getInstance().getQueryForSearch();

		if (query != null && query.length() > 0) {
			// Both date bounds are recomputed on every call rather than stored.
			c = BookmarkItemEDao.getHistoryItemsByQueryForSearch(query,
					ModuleType.getFirstDate(type), ModuleType.getSecondDate(type));
		} else {
			c = BookmarkItemEDao.getHistoryItemsByDates(
					ModuleType.getFirstDate(type),
					ModuleType.getSecondDate(type));
		}

		return c;
	}
}
