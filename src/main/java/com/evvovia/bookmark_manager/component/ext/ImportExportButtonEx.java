/*
 * Compound button that inflates its own layout and fills a title, an optional subtitle and an
 * optional image from the ImportExportButtonEx styleable attributes. Once the inner
 * parent_button_view exists, background requests are forwarded to it, and a touch listener drives
 * the pressed state so state-based drawables react.
 */
package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlaro.bookmarkmanager.lite.R;

public class ImportExportButtonEx extends LinearLayout {
	private LinearLayout parentView;
	private TextView title;
	private Context context;
	private TextView subTitle;
	private ImageView image;

	public ImportExportButtonEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Theme-resolved attributes; the finally block recycles the array even if inflation or a
		// lookup throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ImportExportButtonEx, 0, 0);
		try {
			String titleString = a.getString(R.styleable.ImportExportButtonEx_title);
			String subTitleString = a.getString(R.styleable.ImportExportButtonEx_subtitle);
			Drawable imageDrawable = a.getDrawable(R.styleable.ImportExportButtonEx_image);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With attachToRoot true, inflate returns this layout itself, so the lookups and the
			// touch listener below act on the button.
			View view = inflater.inflate(R.layout.section_import_export_button, this, true);
			this.context = context;
			// The views must be found before the attribute values are applied to them.
			initComponents(view);
			initListeners(view);

			this.title.setText(titleString);
			// The subtitle is only set and made visible when the attribute is present; otherwise
			// it keeps its layout visibility.
			if (subTitleString != null) {
				this.subTitle.setText(subTitleString);
				this.subTitle.setVisibility(VISIBLE);
			}
			if (imageDrawable != null) {
				this.image.setImageDrawable(imageDrawable);
			}
		} finally {
			a.recycle();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Drawable drawable) {
		if (parentView == null) {
			// A background attribute is set by the View constructor, before the layout is inflated.
			super.setBackground(drawable);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			parentView.setBackground(drawable);
		} else {
			parentView.setBackgroundDrawable(drawable);
		}
	}

	private void initComponents(View view) {
		title = (TextView) view.findViewById(R.id.title);
		subTitle = (TextView) view.findViewById(R.id.sub_title);
		image = (ImageView) view.findViewById(R.id.image);
		parentView = (LinearLayout) view.findViewById(R.id.parent_button_view);
	}

	private void initListeners(View view) {
		view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setPressed(false);
				}
				// Returning false leaves the event unconsumed, so click handling still runs after
				// the pressed state is set.
				return false;
			}
		});
	}
}
