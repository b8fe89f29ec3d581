/*
 * Listener that shows an AdditionalModuleType screen, with arguments passed in an Android Bundle.
 */
package com.evvovia.bookmark_manager.model.interfaces;

import android.os.Bundle;

import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;

public interface OnShowAdditionalListener {
	public void showAdditional(AdditionalModuleType amt, Bundle bundle);
}
