/*
 * WebView that ignores the zoom picker. In landscape it skips size changes unless BMModel reports
 * an additional module type and the new width exceeds OVERSIZE_BORDER. Each constructor passes the
 * application context to WebView.
 */
package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evvovia.bookmark_manager.app.BMModel;

public class NonOverSizableWebView extends WebView {
	/**
	 * Width limit in pixels, compared with the new width w.
	 */
	private static final int OVERSIZE_BORDER = 100;

	public NonOverSizableWebView(Context context) {
		super(context.getApplicationContext());
	}

	public NonOverSizableWebView(Context context, AttributeSet attrs) {
		super(context.getApplicationContext(), attrs);
	}

	public NonOverSizableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context.getApplicationContext(), attrs, defStyle);
	}

	@Override
	public void invokeZoomPicker() {
		/* Do nothing */}

	@SuppressWarnings("deprecation")
	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		// Rotation is read from the default display at each size change.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation = display.getRotation();

		switch (rotation) {
		case Surface.ROTATION_0:
			// portrait
			super.onSizeChanged(w, h, ow, oh);
			break;
		case Surface.ROTATION_90: // landscape
			// Returning before super skips the WebView's size handling for this change. For
			// example, with a module type set, a w of 80 is dropped and a w of 600 passes.
			if (BMModel.getInstance().getCurrentAdditionalModuleType() == null || w <= OVERSIZE_BORDER)
				return;
			super.onSizeChanged(w, h, ow, oh);
			break;
		case Surface.ROTATION_180:
			// reverse portrait
			super.onSizeChanged(w, h, ow, oh);
			break;
		case Surface.ROTATION_270:
			// reverse landscape
			if (BMModel.getInstance().getCurrentAdditionalModuleType() == null || w <= OVERSIZE_BORDER)
				return;
			super.onSizeChanged(w, h, ow, oh);
			break;
		default:
			super.onSizeChanged(w, h, ow, oh);
			break;

		}
	}
}
