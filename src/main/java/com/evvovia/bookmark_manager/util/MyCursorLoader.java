/*
 * Loads a cursor from AdapterData.getAllItems on the loader's background thread, and returns null
 * if an SQLException is thrown.
 */
package com.evvovia.bookmark_manager.util;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.evvovia.bookmark_manager.model.other.AdapterData;

import java.sql.SQLException;

public class MyCursorLoader extends CursorLoader {

	private AdapterData data;

	public MyCursorLoader(Context context, AdapterData data) {
		super(context);
		this.data = data;
	}

	@Override
	public Cursor loadInBackground() {
		try {
			return data.getAllItems();
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	protected void onStartLoading() {
		// Forces a fresh query on every start, even when a cursor was already delivered.
		forceLoad();
	}
	

}
