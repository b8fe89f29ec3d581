package com.evvovia.bookmark_manager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlaro.bookmarkmanager.lite.R;

/**
 * All settings live in one private preferences file. Each setter commits synchronously, and each
 * getter supplies its own default when the key is absent.
 */
public class PrefUtil
{

	/**
	 * These key strings are persisted on the device, so renaming one loses the value saved under
	 * the old key.
	 */
	private static final String	APP_RUN_COUNTER								= "app_run_counter";
	private static final String	APP_RUN_COUNTER_FOR_DIALOG			= "app_run_counter_d";
	private static final String	NEED_SHOW_RATE_DIALOG					= "need_rate_app";
	private static final String	ANDROID_BOOKMARKS_FOLDER_ID		= "default_folder_id";
	private static final String ALPHABETICAL_SORT_ORDER = "sort";
	private static final String	THEME												= "theme";
	private static final String POSITION = "position";

	// Preferences file name
	private static final String	PREFS_NAME										= "bookmark_manager_prefs";

	/**
	 * Set the counter what denotes how many times application is run
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - counter value
	 */
	public static void setAppRunCounter(Context context, int value)
	{
		// MODE_PRIVATE makes the file readable only by this app.
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(APP_RUN_COUNTER, value);
		// commit() writes to storage before returning, on the calling thread.
		editor.commit();
	}

	/**
	 * Getting of the counter what denotes how many times application is run
	 * 
	 * @param context
	 *          - application context
	 * @return - counter value
	 */
	public static int getAppRunCounter(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// 0 when no value has been stored.
		return settings.getInt(APP_RUN_COUNTER, 0);

	}

	/**
	 * Set the number what denotes number of times application was running to
	 * reset counter what denotes how many times application is run
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - counter value
	 */
	public static void setAppRunCounterForDialog(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(APP_RUN_COUNTER_FOR_DIALOG, value);
		editor.commit();
	}

	/**
	 * Getting of the number what denotes number of times application was running
	 * to reset counter what denotes how many times application is run
	 * 
	 * @param context
	 *          - application context
	 * @return - counter value
	 */
	public static int getAppRunCounterForDialog(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// 0 when no value has been stored.
		return settings.getInt(APP_RUN_COUNTER_FOR_DIALOG, 0);

	}

	/**
	 * Set boolean value, true if we need to show a dialog for rating
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - boolean value, true if we need to show a dialog for rating,
	 *          otherwise false
	 */
	public static void setRateNeed(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(NEED_SHOW_RATE_DIALOG, value);
		editor.commit();
	}

	/**
	 * Getting of boolean value, true if we need to show a dialog for rating
	 * 
	 * @param context
	 *          - application context
	 * @return - boolean value, true if we need to show a dialog for rating,
	 *         otherwise false
	 */
	public static boolean isRateNeed(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Defaults to true, so the rate dialog is wanted until false is stored.
		return settings.getBoolean(NEED_SHOW_RATE_DIALOG, true);
	}

	/**
	 * Getting of android bookmarks folder id(we put them into)
	 * 
	 * @param context
	 *          - application context
	 * @return SharedPreferences id for android bookmarks folder id(we put them
	 *         into)
	 */
	public static long getAndroidBookmarksFolderId(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// -1 means no folder id has been stored yet.
		return settings.getLong(ANDROID_BOOKMARKS_FOLDER_ID, -1);
	}

	/**
	 * Setting of android bookmarks folder id into which we put all bookmarks
	 * should be imported
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - android bookmarks folder id into which we put all bookmarks
	 *          should be imported
	 */
	public static void setAndroidBookmarksFolderId(Context context, long value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(ANDROID_BOOKMARKS_FOLDER_ID, value);
		editor.commit();
	}

	/**
	 * Setting of order for all lists in application, true if we need to show all
	 * list sorted by alphabetical order
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - boolean value, true if we need to show all lists sorted by
	 *          alphabetical order
	 */
	public static void setAlphaSortOrder(Context context, boolean value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(ALPHABETICAL_SORT_ORDER, value);
		editor.commit();
	}

	/**
	 * Getting of boolean value, true if we need to show all lists sorted by
	 * alphabetical order
	 * 
	 * @param context
	 *          - application context
	 * @return - boolean value, true if we need to show all lists sorted by
	 *         alphabetical order
	 */
	public static boolean isAlphaSortOrder(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Alphabetical sorting is on until false is stored.
		return settings.getBoolean(ALPHABETICAL_SORT_ORDER, true);
	}

	/**
	 * Set application theme. It can be changed in application settings
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - theme style resource id
	 */
	public static void setAppTheme(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(THEME, value);
		editor.commit();
	}

	/**
	 * Getting of current application theme. On the base of this value will
	 * be set up style
	 * 
	 * @param context
	 *          - application context
	 * @return theme style resource id
	 */
	public static int getAppTheme(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// The stored value is a raw style resource id, which a rebuild can renumber. The default
		// is the dark theme.
		return settings.getInt(THEME, R.style.CustomTheme_Dark);
	}
	
	/**
	 * Setting of last selected item in drawer
	 * 
	 * @param context
	 *          - application context
	 * @param value
	 *          - index of selection
	 */
	public static void setSelectedItem(Context context, int value)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(POSITION, value);
		editor.commit();
	}
	
	/**
	 * Getting of last selected item in drawer
	 * 
	 * @param context
	 *          - application context
	 * @return - index of selection
	 */
	public static int getSelectedItem(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// -1 means no drawer item has been saved yet.
		return settings.getInt(POSITION, -1);
	}

}
