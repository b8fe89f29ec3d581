/*
 * Listener that receives the id of a clicked navigation view item and returns a boolean.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnNavigationViewClickListener {
	public boolean onNavigationViewClick(int itemID);
}
