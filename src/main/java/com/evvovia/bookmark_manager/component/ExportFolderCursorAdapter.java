/*
 * Binds cursor rows for the export screen and lets the user tick an item by tapping its icon or
 * its row. A tap starts a two-part flip animation. When the first half ends, the image for the
 * toggled state is loaded through worker and the second half starts. When the second half ends,
 * the tick is written into BMModel's shared export tick map. After each half,
 * OnExportItemSeleckted is told whether the map holds any entry. The item id travels on the image
 * view's tag, set in newView and refreshed in bindView, and is read back when an animation ends.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.base.BaseCursorAdapter;
import com.evvovia.bookmark_manager.model.interfaces.OnExportItemSeleckted;
import com.evvovia.bookmark_manager.model.other.BookmarkWorkerTask;
import com.ixlaro.bookmarkmanager.lite.R;

public class ExportFolderCursorAdapter extends BaseCursorAdapter {
	OnExportItemSeleckted onExportItemSeleckted;

	BMModel model = BMModel.getInstance();

	public ExportFolderCursorAdapter(Context context, Cursor cursor,
			OnExportItemSeleckted onExportItemSeleckted) {
		super(context, cursor);
		this.onExportItemSeleckted = onExportItemSeleckted;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.section_folder_list_item, parent,
				false);
		final Holder holder = new Holder();
		holder.image = (ImageView) view.findViewById(R.id.image);
		holder.title = (TextView) view.findViewById(R.id.title);
		holder.item = (LinearLayout) view.findViewById(R.id.item_layout);
		// The id is stored as the image's tag so the animation listener can find the item later
		// without the cursor.
		holder.image.setTag(getItemID(cursor));
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindView(final View view, Context context, Cursor cursor) {
		if (view != null && view.getTag() != null) {
			
			final Holder holder = (Holder) view.getTag();
			// A recycled row takes the id of the item it now shows.
			holder.image.setTag(getItemID(cursor));
			holder.title.setText(getItemTitle(cursor));
			// The title colour is resolved from the theme attribute text_color_additional on each
			// bind, so it follows the active theme.
			TypedValue outValue = new TypedValue();
			context.getTheme().resolveAttribute(R.attr.text_color_additional, outValue, true);
			holder.title.setTextColor(context.getResources().getColor(outValue.resourceId));
			holder.image.setImageResource(getItemDrawableId(cursor));
			holder.image.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					animateSelection(holder);
				}
			});
			
			// The row and the icon run the same toggle, so a tap anywhere on the row flips the
			// item.
			holder.item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					animateSelection(holder);
				}
			});
		}
	}

	private void animateSelection(Holder holder) {
		// Fresh animation objects are loaded for every tap. Both halves get their own listener,
		// built with the same pair, so each listener can tell which half ended by identity.
		Animation firstHalf = AnimationUtils.loadAnimation(context,
				R.anim.to_middle);
		Animation secondHalf = AnimationUtils.loadAnimation(context,
				R.anim.from_middle);
		holder.image.setAnimation(firstHalf);
		holder.image.startAnimation(firstHalf);
		firstHalf.setAnimationListener(new MyAnimationListener(holder,
				firstHalf, secondHalf));
		secondHalf.setAnimationListener(new MyAnimationListener(holder,
				firstHalf, secondHalf));
	}

	private class MyAnimationListener implements Animation.AnimationListener {
		private Animation firstHalf;
		private Animation secondHalf;
		private Holder holder;

		public MyAnimationListener(Holder holder, Animation firstHalf,
				Animation secondHalf) {
			this.holder = holder;
			this.firstHalf = firstHalf;
			this.secondHalf = secondHalf;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The tag was stored as a Long id in newView or bindView; the cast relies on that.
			long id = ((Long) holder.image.getTag()).longValue();
			boolean ticked = false;
			// An id absent from the map counts as unticked.
			if (model.getExportTickItems().containsKey(id)) {
				ticked = model.getExportTickItems().get(id).booleanValue();
			}
			// At the midpoint, the image for the toggled state (!ticked) is requested, so the second
			// half reveals the new state.
			if (animation == firstHalf) {
				// load image
				worker.showImage(new BookmarkWorkerTask(id, holder.image,
						Boolean.valueOf(!ticked)));
				// start next animation
				holder.image.clearAnimation();
				holder.image.setAnimation(secondHalf);
				holder.image.startAnimation(secondHalf);
			} else {
				// Example: id 7 absent gives ticked false, so 7 is put as true; the next full
				// toggle finds true and removes 7. Through this path the map only ever holds true
				// values.
				if (!ticked) {
					model.getExportTickItems().put(id, !ticked);
				} else {
					model.getExportTickItems().remove(id);
				}
			}
			// This runs after both halves, so the callback fires twice per tap. After the first
			// half it reflects the map before the toggle is stored.
			if (model.getExportTickItems().size() > 0) {
				onExportItemSeleckted.onItemSeleckted();
			} else {
				onExportItemSeleckted.unItemSeleckted();
			}
		}
	}
}
