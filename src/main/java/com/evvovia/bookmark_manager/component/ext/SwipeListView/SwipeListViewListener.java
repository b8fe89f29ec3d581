/*
 * Callbacks a swipeable list sends when rows open, close or move, when front or back views are
 * clicked, on dismissals, on choice-mode changes, and when either end of the list is reached.
 */
package com.evvovia.bookmark_manager.component.ext.SwipeListView;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);

	void onClosed(int position, boolean fromRight);

	void onListChanged();

	void onMove(int position, float x);

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	void onClickFrontView(int position);

	void onClickBackView(int position);

	void onDismiss(int[] reverseSortedPositions);

	/**
	 * The only method that returns a result: an int for the row at position.
	 */
	int onChangeSwipeMode(int position);

	void onChoiceChanged(int position, boolean selected);

	void onChoiceStarted();

	void onChoiceEnded();

	void onFirstListItem();

	void onLastListItem();
}
