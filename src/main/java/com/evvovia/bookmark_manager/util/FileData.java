package com.evvovia.bookmark_manager.util;

/**
 * Used for giving all necessary information about file at file system or google
 * drive.
 * 
 */
public class FileData
{

	public String	data;
	public String	name;

	/**
	 * Stores name and data exactly as given; either may be null.
	 */
	public FileData(String name, String data)
	{
		super();
		this.name = name;
		this.data = data;
	}
}
