package com.evvovia.bookmark_manager.model.enums;

/**
 * Kind of a stored item. The type column holds the ordinal (ENUM_INTEGER), so getIndex() is the
 * number compared in raw SQL and used as the adapters' view type; folders sort before bookmarks.
 */
public enum BookmarkItemType {
	FOLDER, BOOKMARK;

	public int getIndex() {
		return ordinal();
	}
}
