/*
 * Listener that shows a progress dialog with a message and later dismisses it.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface OnShowProgressDialogListener {
	public void showProgressDialog(String message);

	public void dismissProgressDialog();
}
