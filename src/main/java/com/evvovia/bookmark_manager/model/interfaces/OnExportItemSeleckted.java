/*
 * Pair of no-argument callbacks, onItemSeleckted and unItemSeleckted, for changes in export item
 * selection.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnExportItemSeleckted {
	public void onItemSeleckted();

	public void unItemSeleckted();
}
