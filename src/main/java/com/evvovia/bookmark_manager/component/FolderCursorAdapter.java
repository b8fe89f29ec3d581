/*
 * Shows EditableBookmarkData entries from an in-memory list. Bookmarks get grey text and a
 * bookmark icon; folders get black text and a blue folder icon. Ids passed to setNewItemsIds get a
 * one-off two-second grey-to-white background fade while showAnimation is on. refresh replaces the
 * list's contents in place; the same list object was handed to ArrayAdapter, so the adapter sees
 * the change.
 */
package com.evvovia.bookmark_manager.component;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.ixlaro.bookmarkmanager.lite.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FolderCursorAdapter extends ArrayAdapter<EditableBookmarkData> {

	private boolean showAnimation = false;
	private Set<Long> newItemsIds;

	private Context context;
	private ArrayList<EditableBookmarkData> bookmarks;

	public FolderCursorAdapter(final Context context,
			ArrayList<EditableBookmarkData> bookmarks) {
		super(context, R.layout.section_folder_list_item, bookmarks);
		this.context = context;
		this.bookmarks = bookmarks;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, and convertView is not reused.
		View view = inflater.inflate(R.layout.section_folder_list_item, parent,
				false);
		final TextView title = (TextView) view.findViewById(R.id.title);
		ImageView image = (ImageView) view.findViewById(R.id.image);

		final LinearLayout item = (LinearLayout) view
				.findViewById(R.id.item_layout);

		EditableBookmarkData folderData = bookmarks.get(position);

		final int type = folderData.getType();
		final long id = folderData.getId();
		title.setText(folderData.getTitle());

		if (type == BookmarkItemType.BOOKMARK.getIndex()) {
			// Both item kinds put their id on the title as its tag.
			title.setTag(id);
			title.setTextColor(context.getResources()
					.getColor(R.color.dim_gray));
			image.setImageResource(R.drawable.dark_bookmark);
		} else {
			image.setImageResource(R.drawable.folder_blue);
			title.setTag(id);
			title.setTextColor(Color.BLACK);
		}

		// The fade runs only if ids were set, this id is among them and animation is enabled. The
		// id is then removed, so later binds of the row show plain white.
		if (newItemsIds != null && newItemsIds.contains(id) && showAnimation) {
			
			ValueAnimator colorAnimation = ValueAnimator.ofObject(
					new ArgbEvaluator(), Color.GRAY, Color.WHITE);
			colorAnimation
					.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

						@Override
						public void onAnimationUpdate(ValueAnimator animator) {
							item.setBackgroundColor((Integer) animator
									.getAnimatedValue());
						}

					});
			colorAnimation.setDuration(2000);
			colorAnimation.start();
			newItemsIds.remove(id);
		} else {
			item.setBackgroundColor(Color.WHITE);
		}
		return view;
	}

	public void refresh(ArrayList<EditableBookmarkData> updateData) {

		bookmarks.clear();
		bookmarks.addAll(updateData);
		notifyDataSetChanged();

	}

	public void setNewItemsIds(Set<Long> newItemsIds) {

		// The set is copied, so removing animated ids never changes the caller's set.
		this.newItemsIds = new HashSet<Long>(newItemsIds);
	}

	public void setShowAnimation(boolean showAnimation) {
		this.showAnimation = showAnimation;
	}

}
