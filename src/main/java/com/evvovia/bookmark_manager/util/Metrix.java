/*
 * Converts dp to pixels using the application context's display density; for example, 10 dp at
 * density 2.0 gives 20 px.
 */
package com.evvovia.bookmark_manager.util;

import com.evvovia.bookmark_manager.app.BMApplication;

/**
 * Screen unit conversions.
 */
public class Metrix {

	public static float convertDpToPixel(float dp) {
		return dp * BMApplication.getContext().getResources().getDisplayMetrics().density;
	}
}
