package com.evvovia.bookmark_manager.component;

/**
 * One row of the copy/move folder list: title, item id and type index.
 */
public class EditableBookmarkData {
	private String title;
	private long id;
	private int type;

	public EditableBookmarkData(String title, long id, int type) {
		this.title = title;
		this.id = id;
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public long getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
