/*
 * Listener that takes an isOpen flag for showing or hiding a drawer.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnShowDrawerListener {
	public void showDrawer(boolean isOpen);
}
