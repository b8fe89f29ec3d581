/*
 * Single-method listener invoked on back press; it returns a boolean to its caller.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnBackPressedListener {
	public boolean onBackPressed();
}
