/*
 * Empty marker interface; it declares no methods for implementers to provide.
 */
package com.evvovia.bookmark_manager.model.interfaces;

public interface ResurtCallbackParam {
}
