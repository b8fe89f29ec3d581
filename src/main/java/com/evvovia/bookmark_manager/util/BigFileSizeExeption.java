package com.evvovia.bookmark_manager.util;

/**
 * Used for when the file that will be imported is too big
 */
public class BigFileSizeExeption extends Exception {

	/**
	 * This is a checked exception, so callers must catch it or declare it.
	 */
	public BigFileSizeExeption()
	{
		super();
	}
	
	public BigFileSizeExeption(String detailMessage, Throwable throwable)
	{
		super(detailMessage, throwable);
	}
	
	public BigFileSizeExeption(String detailMessage)
	{
		super(detailMessage);
	}
	
	public BigFileSizeExeption(Throwable throwable)
	{
		super(throwable);
	}
}
