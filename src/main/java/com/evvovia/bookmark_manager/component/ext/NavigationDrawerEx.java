package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * Drawer layout of the web view screen; its right drawer holds the refresh, stop, add and close
 * buttons.
 */
public class NavigationDrawerEx extends DrawerLayout {

	public NavigationDrawerEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
