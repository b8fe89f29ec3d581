package com.evvovia.bookmark_manager.util;

import com.google.android.gms.drive.DriveId;

/**
 * Used for giving all necessery information about folders and files at google
 * drive file in view of folders and files.
 * 
 */
public class CatalogElement
{
	/**
	 * data and parentName stay empty unless a constructor sets them; path and driveId stay null.
	 */
	public String	name			= "";
	public String	data			= "";

	public String	parentName	= "";

	public String path;
	
	public DriveId	driveId;
	/**
	 * Supplied by the caller. This is a plain field and does not override Object.hashCode().
	 */
	public long		hashCode;

	public boolean	isFolder;

	/**
	 * The constructor
	 * @param name - folder name
	 * @param driveId - folder id
	 * @param hashCode - hashcode of this object
	 * @param parent - parent name
	 * @param isFolder - is this object folder
	 */
	public CatalogElement(String name, DriveId driveId, long hashCode,
			String parent, boolean isFolder)
	{
		super();

		this.name = name;
		this.driveId = driveId;
		this.isFolder = isFolder;
		this.hashCode = hashCode;
		// A null parent keeps the empty default, so parentName is never null here.
		if (parent != null)
		{
			this.parentName = parent;
		}

	}

	/**
	 * The constructor
	 * @param name - folder name
	 * @param driveId - folder id
	 * @param hashCode - hashcode of this object
	 * @param isFolder - is this object folder
	 */
	public CatalogElement(String name, DriveId driveId, long hashCode,
			boolean isFolder)
	{
		super();

		this.name = name;
		this.driveId = driveId;
		this.isFolder = isFolder;
		this.hashCode = hashCode;
	}

	/**
	 * The constructor
	 * @param name - file name
	 * @param data - file data
	 */
	public CatalogElement(String name, String data)
	{
		super();

		this.name = name;
		this.data = data;
		this.isFolder = false;
	}
	
	public CatalogElement(String name, String path, String parentName, boolean isFolder)
	{
		super();

		this.name = name;
		this.path = path;
		this.isFolder = isFolder;
		if (parentName != null)
			this.parentName = parentName;
	}
	
}
