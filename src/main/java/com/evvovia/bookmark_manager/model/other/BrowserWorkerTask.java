/*
 * Background job that caches a browser's stored icon in the ImageUtils memory cache, keyed by the
 * browser's package name.
 */
package com.evvovia.bookmark_manager.model.other;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.persistence.dao.BrowserItemEDao;
import com.evvovia.bookmark_manager.util.ImageUtils;

import java.sql.SQLException;

public class BrowserWorkerTask extends WorkerTaskItem {

	public BrowserWorkerTask(String uniqueID, ImageView imageView) {
		super(uniqueID, imageView);
	}

	@Override
	public void runInBackground() throws SQLException {
		BrowserItemE b = BrowserItemEDao.getItemByPackage(getUniqueID());
		// imageID is set to the package even when the browser has no image bytes, so a later cache
		// lookup by that key may find nothing.
		setImageID(getUniqueID());

		if (b != null && b.getImageBytes() != null) {
			if (!ImageUtils.getInstance().isContains(getUniqueID())) {
				Bitmap bmp = BitmapFactory.decodeByteArray(b.getImageBytes(),
						0, b.getImageBytes().length);

				ImageUtils.getInstance().addBitmapToMemoryCache(getUniqueID(),
						bmp);
			}
		}
	}
}
