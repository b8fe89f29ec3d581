package com.evvovia.bookmark_manager.util;

/**
 * Used for giving all necessary information about folders and files at file
 * system
 * 
 */
public class ExportItem
{
	public String	name;
	public String	data;

	/**
	 * Fields start as null and false; callers fill them in directly.
	 */
	public boolean	isFolder;
}
