/*
 * Single-method callback interface whose closeDraver takes no arguments and returns nothing.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface CloseDraver {
	public void closeDraver();
}
