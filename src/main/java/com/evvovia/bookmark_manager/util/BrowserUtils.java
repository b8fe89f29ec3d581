/*
 * Builds BrowserItemE entries for the apps that can open web pages. getBrowsersData asks the
 * package manager for activities that handle a VIEW intent on an http address. That ResolveInfo
 * list feeds getBrowserApps, getBrowserApp and getBrowsersPackageNames, and convertDravableToBytes
 * turns each icon into PNG bytes. A null list gives an empty result, or null from getBrowserApp.
 */
package com.evvovia.bookmark_manager.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.evvovia.bookmark_manager.model.entry.BrowserItemE;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class BrowserUtils {

	public static List<BrowserItemE> getBrowserApps(Context mContext, List<ResolveInfo> data)
	{
		// One entry per ResolveInfo, in list order, holding the label, icon bytes, package name,
		// activity class name and a true flag. Null data returns this empty list, never null.
		List<BrowserItemE> browsers = new ArrayList<BrowserItemE>();
		if (data != null)
		{
			for (final ResolveInfo item : data)
			{
				browsers.add(new BrowserItemE(String.valueOf(item
						.loadLabel(mContext.getPackageManager())), BrowserUtils.convertDravableToBytes(item
						.loadIcon(mContext.getPackageManager())), item.activityInfo.packageName, item.activityInfo.name, true));
			}
		}
		
		return browsers;
	}
	
	public static BrowserItemE getBrowserApp(Context mContext, List<ResolveInfo> data, String packageName) {
		if (data != null) {
			for (final ResolveInfo item : data) {
				// The first match wins, so a package with several matching activities yields only
				// its first one; when nothing matches, the method returns null.
				if (item.activityInfo.packageName.equals(packageName))
					return new BrowserItemE(String.valueOf(item
							.loadLabel(mContext.getPackageManager())), BrowserUtils.convertDravableToBytes(item
							.loadIcon(mContext.getPackageManager())), item.activityInfo.packageName, item.activityInfo.name, true);
			}
		}
		
		return null;
	}

	public static Set<String> getBrowsersPackageNames(List<ResolveInfo> data)
	{
		// The TreeSet drops repeats when one package has several matching activities, and it keeps
		// the names in sorted order.
		Set<String> names = new TreeSet<String>();
		if (data != null)
		{
			for (final ResolveInfo item : data)
				names.add(item.activityInfo.packageName);
		}

		return names;
	}

	/**
	 * Getting of ResolveInfo objects for each browser
	 * 
	 * @param mContext
	 *            - context
	 * @return List of ResolveInfo objects for each browser
	 */
	public static List<ResolveInfo> getBrowsersData(Context mContext)
	{
		final PackageManager packageManager = mContext.getPackageManager();
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.google.com"));
		// MATCH_DEFAULT_ONLY keeps only activities whose filters accept the default category,
		// which are the ones an implicit VIEW intent can start.
		return packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	}

	/**
	 * Convert drawable to byte array
	 * 
	 * @param drawable
	 *            - drawable object
	 * @return byte array
	 */
	public static byte[] convertDravableToBytes(Drawable drawable)
	{
		// A BitmapDrawable gives its own bitmap; any other drawable (an adaptive icon, say) is drawn
		// onto a bitmap of its intrinsic size, at least 1x1.
		Bitmap icon;
		if (drawable instanceof BitmapDrawable)
		{
			icon = ((BitmapDrawable) drawable).getBitmap();
		}
		else
		{
			icon = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
					Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(icon);
			// Bounds must cover the canvas before draw; a drawable whose bounds are still empty
			// would draw nothing.
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}
		final ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG ignores the quality value, so these bytes keep the bitmap without loss.
		icon.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}
}
