package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * Horizontal strip of covers the user scrolls through to pick one; its items come from a
 * FancyCoverFlowAdapter.
 */
@SuppressWarnings("deprecation")
public class FancyCoverFlow extends Gallery {

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Layout params for the item views of the cover flow.
	 */
	public static class LayoutParams extends Gallery.LayoutParams {

		public LayoutParams(int w, int h) {
			super(w, h);
		}
	}
}
