/*
 * Loads images for ImageViews on a pool of ten threads and shows them through a Handler. showImage
 * records each view's latest WorkerTaskItem, hides the view and queues LoadData. LoadData runs the
 * item's background work, then posts Displayer, which sets the bitmap that ImageUtils caches under
 * the item's image ID. Each stage checks imageViewReused first, so a view rebound to a newer item
 * never shows an older result.
 */
package com.evvovia.bookmark_manager.util;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evvovia.bookmark_manager.model.other.WorkerTaskItem;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageWorkerTask {
	private Map<ImageView, WorkerTaskItem> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, WorkerTaskItem>());
	private Handler handler = new Handler();
	private ExecutorService service = Executors.newFixedThreadPool(10);

	public void showImage(final WorkerTaskItem item) {
		imageViews.put(item.getImageView(), item);
		service.submit(new LoadData(item));
		item.getImageView().setVisibility(View.INVISIBLE);
	}

	class LoadData implements Runnable {
		WorkerTaskItem item;

		LoadData(WorkerTaskItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			try {
				if (imageViewReused(item))
					return;
				item.runInBackground();

				if (imageViewReused(item))
					return;
				handler.post(new Displayer(item));
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	class Displayer implements Runnable {
		WorkerTaskItem item;

		public Displayer(WorkerTaskItem item) {
			this.item = item;
		}

		@Override
		public void run() {
			if (imageViewReused(item))
				return;
			if (item.getImageID() != null) {
				item.getImageView().setImageBitmap(
						ImageUtils.getInstance().getBitmapFromMemCache(
								item.getImageID()));
				item.getImageView().setVisibility(View.VISIBLE);
			}
		}
	}

	boolean imageViewReused(WorkerTaskItem item) {
		WorkerTaskItem tag = imageViews.get(item.getImageView());
		// A missing entry or a different unique ID both mean the view now belongs to another item,
		// so the stale work stops.
		if (tag == null || !tag.getUniqueID().equals(item.getUniqueID()))
			return true;
		return false;
	}
}
