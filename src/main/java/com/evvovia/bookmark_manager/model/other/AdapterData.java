/*
 * Supplies an adapter's rows as an Android Cursor and may throw SQLException.
 */
package com.evvovia.bookmark_manager.model.other;

import android.database.Cursor;

import java.sql.SQLException;

public interface AdapterData {
	public Cursor getAllItems() throws SQLException;
}
