/*
 * Base for image-loading jobs. It holds a unique id and a target ImageView, and each subclass's
 * runInBackground fills imageID with the ImageUtils cache key of the bitmap to show.
 */
package com.evvovia.bookmark_manager.model.other;

import android.widget.ImageView;

import java.sql.SQLException;

public abstract class WorkerTaskItem {
	private String uniqueID;
	private ImageView imageView;
	/**
	 * Null until runInBackground sets it. It can stay null when the item is not found.
	 */
	private String imageID;

	public WorkerTaskItem(String uniqueID, ImageView imageView) {
		this.uniqueID = uniqueID;
		this.imageView = imageView;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String uniqueID) {
		this.uniqueID = uniqueID;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public String getImageID() {
		return imageID;
	}

	public void setImageID(String imageID) {
		this.imageID = imageID;
	}

	public abstract void runInBackground() throws SQLException;
}
