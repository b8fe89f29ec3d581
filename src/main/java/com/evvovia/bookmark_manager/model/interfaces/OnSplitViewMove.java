/*
 * Single no-argument callback, onSplitViewMove, for when a split view moves.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnSplitViewMove {
	public void onSplitViewMove();
}
