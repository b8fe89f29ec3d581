package com.evvovia.bookmark_manager.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.HashSet;
import java.util.Set;

public class ImageUtils {
	private static ImageUtils instance;
	private static LruCache<String, Bitmap> mMemoryCache;
	private static Set<String> keys;

	private ImageUtils() {

	}

	/**
	 * Builds the instance, the cache and the key set on the first call, and again after
	 * clearCache().
	 */
	public static ImageUtils getInstance() {
		if (instance == null) {
			instance = new ImageUtils();

			// Get max available VM memory, exceeding this amount will throw an
			// OutOfMemory exception. Stored in kilobytes as LruCache takes an
			// int in its constructor.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

			// Use 1/8th of the available memory for this memory cache.
			final int cacheSize = maxMemory / 8;

			// Worked example: a 64 MB heap gives maxMemory 65536 KB and a cache of 8192 KB.
			mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
				@Override
				protected int sizeOf(String key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
					// number of items.
					return bitmap.getByteCount() / 1024;
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					// An evicted bitmap leaves the key set too, so it is cached again when next loaded.
					keys.remove(key);
				}
			};

			keys = new HashSet<String>();
		}
		return instance;
	}

	public synchronized void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// An existing key is never replaced, so the first bitmap stored under it stays.
		if (!isContains(key)) {
			keys.add(key);
			mMemoryCache.put(key, bitmap);
		}
	}

	public synchronized Bitmap getBitmapFromMemCache(String key) {
		return isContains(key) ? mMemoryCache.get(key) : null;
	}

	public synchronized boolean isContains(String key) {
		return ((keys != null) && (key != null) && (keys.contains(key)));
	}

	/**
	 * Resets only the static fields; the next getInstance() call rebuilds all three.
	 */
	public void clearCache() {
		instance = null;
		mMemoryCache = null;
		keys = null;
	}
}
