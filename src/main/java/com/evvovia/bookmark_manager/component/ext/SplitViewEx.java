package com.evvovia.bookmark_manager.component.ext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evvovia.bookmark_manager.model.interfaces.OnSplitViewMove;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.ixlaro.bookmarkmanager.lite.R;

/**
 * Two-pane row of titles, divider and content. Dragging the divider sets the titles pane to a
 * fixed width while the content takes the rest; a context that is an OnSplitViewMove is told
 * once the new widths of a move are laid out.
 */
public class SplitViewEx extends LinearLayout {
	private View titles;
	private View div;
	private View content;
	private boolean dragging;
	private boolean moved;
	private SCallback maximizeContentCallback;

	public SplitViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The callback is run with null when the titles pane is dragged to 0 width.
	 */
	public void setMaximizeContentCallback(SCallback callback) {
		maximizeContentCallback = callback;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		titles = findViewById(R.id.titles);
		div = findViewById(R.id.div);
		content = findViewById(R.id.content);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			dragging = isEnabled() && isOnDivider(event);
			getParent().requestDisallowInterceptTouchEvent(dragging);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!dragging) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!isEnabled()) {
				dragging = false;
				return false;
			}
			moveDivider((int) event.getX());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (moved && getContext() instanceof OnSplitViewMove) {
			((OnSplitViewMove) getContext()).onSplitViewMove();
		}
		moved = false;
	}

	/**
	 * The divider is hidden (gone) when there is no titles pane; then no drag starts.
	 */
	private boolean isOnDivider(MotionEvent event) {
		if (div.getVisibility() != VISIBLE) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		return x >= div.getLeft() && x <= div.getRight() && y >= div.getTop() && y <= div.getBottom();
	}

	/**
	 * x is in this view's coordinates. The titles width is clamped to the width both panes share.
	 */
	private void moveDivider(int x) {
		int available = titles.getWidth() + content.getWidth();
		int width = Math.max(0, Math.min(x - titles.getLeft(), available));
		boolean wasMaximized = titles.getWidth() == 0;

		LayoutParams params = (LayoutParams) titles.getLayoutParams();
		params.width = width;
		params.weight = 0;
		titles.setLayoutParams(params);
		moved = true;

		if (width == 0 && !wasMaximized && maximizeContentCallback != null) {
			maximizeContentCallback.run(null);
		}
	}
}
