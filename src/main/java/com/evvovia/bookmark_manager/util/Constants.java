/*
 * Gathers string keys and values, content URIs, HTML templates, a title limit and event names used
 * across the app; every member is a compile-time constant and nothing here is computed. The two
 * HTML strings together form a bookmark file: RAW_HTML_EXPORT_BODY holds the marker
 * bookmarks_info_placeholder between the opening and closing DL tags, and RAW_HTML_EXPORT_INFO
 * holds one link with the urlplaceholder and titleplaceholder markers. Neither template adds a
 * newline after an entry.
 */
package com.evvovia.bookmark_manager.util;

/**
 * Describe USED application constants
 */
public class Constants {

	public static final String BANNER_URL = "https://play.google.com/store/apps/details?id=com.example.app";
	
	/**
	 * Variables for dealing with export feature
	 */
	public static final String EXPORT_TYPE = "export_type";
	/**
	 * Values compared against whatever is stored under EXPORT_TYPE; the three strings are
	 * distinct, so equals tells them apart.
	 */
	public static final String DEFAULT_EXPORT_TYPE = "default";
	public static final String HTML_EXPORT_TYPE = "html";
	public static final String URL_EXPORT_TYPE = "url";
	/**
	 * Key strings only; the same spelling must be used wherever each value is stored and wherever
	 * it is read.
	 */
	public static final String IS_EXPORT_URL = "is_export_url";
	public static final String IS_GOOGLE_EXPORT = "is_Google_export";
	public static final String STRING_DRIVE_ID = "drive_id";
	
	/**
	 * Uri for default android bokkmarks
	 */
	public static final String BOKKMARKS_DEFAULT = "content://browser/bookmarks";
	
	/**
	 * Uri for chrome browser
	 */
	public static final String BOKKMARKS_URI_CHROME = "content://com.android.chrome.browser/bookmarks";
	
	/**
	 * Uri for samsung browser
	 */
	public static final String BOKKMARKS_URI_SAMSUNG_S_ = "content://com.sec.android.app.sbrowser.browser/bookmarks";
	
	/**
	 * Html emplate of whole html file
	 */
	public static final String RAW_HTML_EXPORT_BODY = 
			"<!DOCTYPE NETSCAPE-Bookmark-file-1>\n" +
			"<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n" +
			"<TITLE>Bookmarks</TITLE>\n" +
			"<H1>Bookmarks</H1>\n" +
			"<DL><P>\n" +
			"bookmarks_info_placeholder" +
			"</DL><P>";
	
	/**
	 * Html template of bookmark/favorite
	 */
	public static final String RAW_HTML_EXPORT_INFO = 
			"<DT><A HREF=\"urlplaceholder\">titleplaceholder</A>";
	
	/**
	 * A single cap of 128 on bookmark title length.
	 */
	public static final int BOOKMARK_TITLE_MAX_SIZE = 128;
	
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	/**
	 * Event names from here to the end of the class; every value is distinct, so no two constants
	 * report as one event.
	 */
	public static final String FLURRY_APPLICATION_NAVIGATION = "NAVIGATION";
	public static final String FLURRY_APPLICATION_NAVIGATION_MODULE = "NAVIGATION_MODULE";
	
	public static final String FLURRY_IMPORT = "IMPORT";
	public static final String FLURRY_IMPORT_GOOGLE_DRIVE = "IMPORT_GOOGLE_DRIVE";
	public static final String FLURRY_IMPORT_ANDROID_BOOKMARKS = "IMPORT_ANDROID_BOOKMARKS";
	
	public static final String FLURRY_EXPORT_URL = "EXPORT_URL";
	public static final String FLURRY_EXPORT_HTML = "EXPORT_HTML";
	public static final String FLURRY_EXPORT_ANDROID_BOOKMARKS = "EXPORT_ANDROID_BOOKMARKS";
	public static final String FLURRY_EXPORT_GOOGLE_DRIVE = "EXPORT_GOOGLE_DRIVE";
	
	public static final String FLURRY_COPY_MOVE_MODE_ACTIVATED = "COPY_MOVE_MODE_ACTIVATED";
	
	public static final String FLURRY_ADD_BOOKMARK = "ADD_BOOKMARK";
	public static final String FLURRY_ADD_FOLDER = "ADD_FOLDER";
	
	public static final String FLURRY_EDIT_BOOKMARK_OR_FOLDER = "EDIT_BOOKMARK_OR_FOLDER";
	
	public static final String FLURRY_SEARCH_BOOKMARKS = "SEARCH_BOOKMARKS";
	
	public static final String FLURRY_BACKUP = "BACKUP";
	public static final String FLURRY_RESTORE = "RESTORE";
	
	public static final String FLURRY_EXTERNAL_BROWSER_VIEW = "EXTERNAL_BROWSER_VIEW";
	public static final String FLURRY_INTERNAL_BROWSER_VIEW = "INTERNAL_BROWSER_VIEW";
	
	public static final String FLURRY_EXTERNAL_BOOKMARK_SHARED = "EXTERNAL_BOOKMARK_SHARED";
	
	/**
	 * The value FOLDER_IMAGE_SELECTION_CHANGED differs from the constant name, as does the next
	 * one's value; match on the value, not on the name.
	 */
	public static final String FLURRY_FOLDER_IMAGE_CHANGED = "FOLDER_IMAGE_SELECTION_CHANGED";
	public static final String FLURRY_FOLDER_IMAGE_CHANGED_PART_OF_CHANGES = "PART_OF_ALL_SELECTIONS";
}
