/*
 * Generic callback whose run method receives an untyped Object payload.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface SCallback {
	public void run(final Object data);
}
