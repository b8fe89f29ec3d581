/*
 * Background job that picks the icon for one bookmark item and makes sure its bitmap is in the
 * ImageUtils memory cache, recording the cache key as imageID for the caller. Ticked items get
 * shared selection icons. Bookmarks whose browser has image bytes use that browser's picture, and
 * other items use a drawable resource.
 */
package com.evvovia.bookmark_manager.model.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.ImageUtils;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;

public class BookmarkWorkerTask extends WorkerTaskItem {
	private long id;
	private boolean isTickItem;

	/**
	 * isTickItem is unboxed here, so it must not be null.
	 */
	public BookmarkWorkerTask(long id, ImageView imageView, Boolean isTickItem) {
		super(String.valueOf(id), imageView);
		this.id = id;
		this.isTickItem = isTickItem;
	}

	/**
	 * Reads the tick state from the model's tick map. An id absent from the map counts as not
	 * ticked, as does an id mapped to false.
	 */
	public BookmarkWorkerTask(long id, ImageView imageView) {
		super(String.valueOf(id), imageView);
		this.id = id;
		this.isTickItem = BMModel.getInstance().getTickItems().containsKey(id)
				&& BMModel.getInstance().getTickItems().get(id);
	}

	@Override
	public void runInBackground() throws SQLException {
		BookmarkItemE b = BookmarkItemEDao.getItemByID(id);

		// A null item leaves imageID unset. Every branch checks the cache first, so a key that is
		// already cached is not decoded again.
		if (!isTickItem) {
			if (b != null) {
				if (b.getType().equals(BookmarkItemType.BOOKMARK)) {
					BrowserItemE bi = b.getBrowser();

					if (bi != null && bi.getImageBytes() != null) {
						setImageID(bi.getBrowserPackage());

						if (!ImageUtils.getInstance().isContains(getImageID())) {
							Bitmap bmp = BitmapFactory.decodeByteArray(
									bi.getImageBytes(), 0,
									bi.getImageBytes().length);

							ImageUtils.getInstance().addBitmapToMemoryCache(
									bi.getBrowserPackage(), bmp);
						}
					} else {
						// Without browser image bytes, the key is the item's image string, but the
						// bitmap cached under it is the dark_bookmark drawable.
						setImageID(b.getImage());

						if (!ImageUtils.getInstance().isContains(getImageID())) {
							ImageUtils.getInstance().addBitmapToMemoryCache(
									getImageID(),
									BitmapFactory.decodeResource(
											BMApplication.getContext()
													.getResources(),
											R.drawable.dark_bookmark));
						}
					}
				} else {
					// For non-bookmark items, the image string must parse as an integer drawable
					// resource id; otherwise parseInt throws NumberFormatException.
					setImageID(b.getImage());

					if (!ImageUtils.getInstance().isContains(getImageID())) {
						ImageUtils.getInstance().addBitmapToMemoryCache(
								getImageID(),
								BitmapFactory.decodeResource(BMApplication
										.getContext().getResources(),
										Integer.parseInt(b.getImage())));
					}
				}
			}
		} else if (b != null) {
			if (b.getType().equals(BookmarkItemType.BOOKMARK)) {
				// Fixed keys let all ticked bookmarks share one cached bitmap.
				setImageID("tick_bookmark");

				if (!ImageUtils.getInstance().isContains(getImageID())) {
					ImageUtils.getInstance().addBitmapToMemoryCache(
							getImageID(),
							BitmapFactory.decodeResource(BMApplication
									.getContext().getResources(),
									R.drawable.dark_bookmark_select));
				}
			} else {
				setImageID("tick_folder");

				if (!ImageUtils.getInstance().isContains(getImageID())) {
					ImageUtils.getInstance().addBitmapToMemoryCache(
							getImageID(),
							BitmapFactory.decodeResource(BMApplication
									.getContext().getResources(),
									R.drawable.folder_active_select));
				}
			}
		}

	}
}
