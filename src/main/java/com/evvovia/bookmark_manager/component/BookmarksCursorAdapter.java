/*
 * Adapts a bookmark cursor into list rows of two kinds, bookmarks and folders, and wires each
 * row's touch handling. getView picks or recycles a layout by view type and caches its child views
 * in a holder. It tags the image and star with the row position, attaches listeners and then
 * passes the layout to the base getView. bindView fills the text, star, tick highlight and image
 * from the cursor. Shared state lives in the BMModel singleton: the action mode, the map of ticked
 * IDs and a size-change flag that suppresses image loads.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.base.BaseCursorAdapter;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.model.other.BookmarkWorkerTask;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.Constants;
import com.ixlaro.bookmarkmanager.lite.R;
import com.flurry.android.FlurryAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BookmarksCursorAdapter extends BaseCursorAdapter
{
    /**
     * One view type for bookmark rows and one for folder rows, so the list recycles a convert view
     * only among rows of the same kind.
     */
    private static final int TYPES_COUNT = 2;
	
	/**
	 * The platform double-tap timeout in milliseconds. It separates single from double clicks in
	 * DoubleClickListener and also delays the single-click action, so that a second click can
	 * still cancel it.
	 */
	private final long DOUBLE_CLICK_TIME_DELTA = ViewConfiguration.getDoubleTapTimeout();
	
	/**
	 * Favorite flag per list position, read to check each star and flipped on star clicks;
	 * bindView leaves a star untouched when its position is beyond the list's size.
	 */
	private ArrayList<Boolean> selectFavoriteItems = new ArrayList<Boolean>();
	
	/**
	 * Timer of the most recent pending single-click action, shared by all bookmark rows; a double
	 * click cancels whichever timer this holds.
	 */
	private Timer timer = null;
	
	BMModel model = BMModel.getInstance();
	
	
	public BookmarksCursorAdapter(Context context, Cursor cursor) 
	{
		super(context, cursor);
	}
	
	/**
	 * Stores the caller's list itself rather than a copy, so flags flipped by star clicks are
	 * visible to the caller.
	 */
	public void initCheckedItems(ArrayList<Boolean> favoriteItems)
	{
		selectFavoriteItems = favoriteItems;
	}
	
	@Override
	public int getViewTypeCount() 
	{
		return TYPES_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		Holder holder = null;
		// Any view type other than the bookmark index is laid out as a folder.
		if (getItemViewType(position) == BookmarkItemType.BOOKMARK.getIndex())
		{
			// A recycled view is reused only when its holder is of the matching kind, because the
			// two layouts hold different child views; otherwise a fresh layout is inflated.
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof BookmarkHolder) 
			{
				holder = (BookmarkHolder)convertView.getTag();
				layout = convertView;
			}
			else
			{
				layout = inflater.inflate(R.layout.section_bookmark_list_item, null);
				holder = new BookmarkHolder();
				holder.title = (TextView) layout.findViewById(R.id.title);
				((BookmarkHolder)holder).href = (TextView) layout.findViewById(R.id.href);
				((BookmarkHolder)holder).date = (TextView) layout.findViewById(R.id.date);
				((BookmarkHolder)holder).star = (ToggleButton) layout.findViewById(R.id.star);
				((BookmarkHolder)holder).arrow = (LinearLayout) layout.findViewById(R.id.arrow_layout);
				holder.item = (LinearLayout) layout.findViewById(R.id.item_layout);
				holder.image = (ImageView) layout.findViewById(R.id.image);
			}
			// In action mode the star is hidden and the title dimmed. Otherwise the theme's text
			// color and row background are resolved through attributes, which also resets a
			// highlight left on a recycled row.
			if(model.isActionMode()){
				((BookmarkHolder)holder).star.setVisibility(View.INVISIBLE);
				holder.title.setTextColor(context.getResources().getColor(R.color.dim_gray));
			} else{
				((BookmarkHolder)holder).star.setVisibility(View.VISIBLE);
				
				TypedValue attributeText = new TypedValue();
		    	context.getTheme().resolveAttribute(R.attr.text_color, attributeText, true);
				holder.title.setTextColor(context.getResources().getColor(attributeText.resourceId));
				
				TypedValue attributeBg = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.bookmarks_background, attributeBg, true);
				holder.item.setBackgroundResource(attributeBg.resourceId);
			}
			// The position tags let the star handler and the animation listener look up the row's
			// flag and ID at click time. They are rewritten on every call because recycled views
			// move between rows.
			holder.image.setTag(position);
			((BookmarkHolder)holder).star.setTag(position);
			initBookmarkListeners((BookmarkHolder)holder, position);
		}
		else
		{
			if (convertView != null && convertView.getTag() != null  && convertView.getTag() instanceof FolderHolder) 
			{
				holder= (FolderHolder)convertView.getTag();
				layout = convertView;
			}
			else
			{
				layout = inflater.inflate(R.layout.section_folder_list_item, null);
				holder = new FolderHolder();
				holder.image = (ImageView) layout.findViewById(R.id.image);
				holder.title = (TextView) layout.findViewById(R.id.title);
				holder.item = (LinearLayout) layout.findViewById(R.id.item_layout);
			}
			holder.image.setTag(position);
			initFolderListeners(holder, position);
			
			if(model.isActionMode()){
				holder.title.setTextColor(context.getResources().getColor(R.color.dim_gray));
			} else{
				TypedValue attributeText = new TypedValue();
		    	context.getTheme().resolveAttribute(R.attr.text_color, attributeText, true);
				holder.title.setTextColor(context.getResources().getColor(attributeText.resourceId));
				
				TypedValue attributeBg = new TypedValue();
				context.getTheme().resolveAttribute(R.attr.bookmarks_background, attributeBg, true);
				holder.item.setBackgroundResource(attributeBg.resourceId);
			}
		}
		// Listeners are rebound on every call so that the position they capture matches the row
		// this view now shows.
		layout.setTag(holder);
		initListeners(holder);
		// The prepared layout is handed to the base getView as the convert view, and the base
		// produces the returned row.
		return super.getView(position, layout, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		Holder holder = null;
		// Views without a holder tag are skipped entirely.
		if (view != null && view.getTag() != null)
		{
			if(view.getTag() instanceof BookmarkHolder){
				holder = (BookmarkHolder)view.getTag();
				holder.title.setText(getItemTitle(cursor));
				((BookmarkHolder)holder).href.setText(getItemHref(cursor));
				ModuleType moduleType = BMModel.getInstance().getCurrentModuleType();
				// The date is hidden in the bookmarks and favorites modules; in any other module
				// it is shown with the cursor's date.
				if (moduleType.equals(ModuleType.BOOKMARKS) || moduleType.equals(ModuleType.FAVORITES)) 
				{
					((BookmarkHolder)holder).date.setVisibility(View.INVISIBLE);
				} 
				else 
				{
					((BookmarkHolder)holder).date.setText(getItemDate(cursor));
					((BookmarkHolder)holder).date.setVisibility(View.VISIBLE);
				}
				// The star tag holds the position set in getView. With 10 flags and position 12,
				// for example, the check is skipped and the star keeps its previous state.
				if(((BookmarkHolder)holder).star.getTag() != null && selectFavoriteItems.size() > (Integer)((BookmarkHolder)holder).star.getTag()){
					((BookmarkHolder)holder).star.setChecked(selectFavoriteItems.get((Integer)((BookmarkHolder)holder).star.getTag()));
				}
			} else if(view.getTag() instanceof FolderHolder){
				holder = (FolderHolder)view.getTag();
				holder.title.setText(getItemTitle(cursor));
			}
			// The tick highlight is applied only while at least one item is ticked; with an empty
			// map the background set in getView stays.
			if(BMModel.getInstance().getTickItems() != null && BMModel.getInstance().getTickItems().size() > 0){
				if(!BMModel.getInstance().getTickItems().containsKey(getItemID(cursor))){
					TypedValue attributeBg = new TypedValue();
					context.getTheme().resolveAttribute(R.attr.bookmarks_background, attributeBg, true);
					holder.item.setBackgroundResource(attributeBg.resourceId);
				} else{
					holder.item.setBackgroundColor(context.getResources().getColor(R.color.main_fragment_background_2));
				}
			}
			// Image loads are skipped while the model reports a size change.
			if(!model.isSizeChanging()){
				worker.showImage(new BookmarkWorkerTask(getItemID(cursor), holder.image));
			}
		}
	}
	
	private void initBookmarkListeners(final BookmarkHolder holder, final int position)
	{
		// DoubleClickListener tells single from double clicks. The single action is deferred so
		// that a double click can replace it.
		holder.item.setOnClickListener(new DoubleClickListener() 
		{
	        @Override
	        public void onSingleClick(View v)
	        {
	        	// In action mode a click flips the row icon through the same two-half animation as
	        	// tapping the image, which toggles the tick.
	        	if(model.isActionMode()){
	        		final Animation animGoSmall = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        			final Animation animGoBig = AnimationUtils.loadAnimation(context, R.anim.from_middle);
        			holder.image.setAnimation(animGoSmall);
        			holder.image.startAnimation(animGoSmall);
        			animGoSmall.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
        			animGoBig.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
        		} else{
		        	// The Handler is created on the thread handling the click, so the Timer thread
		        	// posts showContent back to that thread instead of running the callback
		        	// itself.
		        	final Handler handler = new Handler();
		            final Runnable showContent = new Runnable() 
		            {
		                @Override
		                public void run() 
		                {
		                    if(onShowContentCallback != null)
	                        {
		                    	FlurryAgent.logEvent(Constants.FLURRY_EXTERNAL_BROWSER_VIEW);
		                    	onShowContentCallback.run(position);
	                        }
		                }
		            };
		            final Timer clickTimer = new Timer();
		            TimerTask timertask = new TimerTask() 
		            {
		                @Override
		                public void run() 
		                {
		                    handler.post(showContent);
		                    // Its only task has run, so the timer's thread ends.
		                    clickTimer.cancel();
		                }
		            };
		            // Delayed so that a second click within the double-tap timeout can cancel it
		            timer = clickTimer;
		            // With a 300 ms timeout, a click at time 0 opens the content at 300 ms unless
		            // a second click arrives first.
		            timer.schedule(timertask, DOUBLE_CLICK_TIME_DELTA);
        		}
	        }
	        @Override
	        public void onDoubleClick(View v) 
	        {
	            // Cancels the pending single-click action, so only the double-click action runs.
	            if (timer != null) 
	            {
	                timer.cancel();
	                timer.purge();
	            }
	            // Outside action mode a double click passes the row's ID, not its position, to the
	            // open-with callback.
	            if(!model.isActionMode()){
	            	if (onOpenWithCallback != null)
	            	{
	            		FlurryAgent.logEvent(Constants.FLURRY_INTERNAL_BROWSER_VIEW);
	            		onOpenWithCallback.run(getItemId(position));
	            	}
	            }
	        }
	    });
		// In action mode the long click is consumed so that nothing else handles it; returning
		// false otherwise lets the event continue.
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(model.isActionMode()){
					return true;
				}
				return false;
			}
		});
		
        holder.star.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v)
            {
            	// The position is read from the star tag at click time, so it follows the row the
            	// view currently shows.
            	final int position = (Integer)holder.star.getTag();
            	final boolean value = selectFavoriteItems.get(position);
            	holder.star.setEnabled(true);
            	holder.star.setChecked(!value);
            	
            	selectFavoriteItems.set(position, !value);
            	// The database write runs on a new thread. The model flag marks favorites as
            	// needing an update, and a SQLException is printed and otherwise ignored.
            	Thread t = new Thread(new Runnable() 
            	{
					@Override
					public void run() 
					{
						try
						{
							BMModel.getInstance().setNeedUpdateFavorite(true);
							BookmarkItemEDao.updateIsFavoriteByID(getItemId(position), !value);
						}
						catch (SQLException e)
						{
							e.printStackTrace();
						}
						
					}
				});
            	t.start();
            }
        });
	}
	
	/**
	 * Folders have no double-click handling. Outside action mode a click shows the folder's
	 * content by position at once; in action mode it runs the tick flip animation.
	 */
	private void initFolderListeners(final Holder holder, final int position){
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!model.isActionMode()){
					if(onShowContentCallback != null)
			        {
			    		onShowContentCallback.run(position);
			        }
				} else{
					final Animation animGoSmall = AnimationUtils.loadAnimation(context, R.anim.to_middle);
        			final Animation animGoBig = AnimationUtils.loadAnimation(context, R.anim.from_middle);
        			holder.image.setAnimation(animGoSmall);
        			holder.image.startAnimation(animGoSmall);
        			animGoSmall.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
        			animGoBig.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
				}
					
			}
		});
		
		holder.item.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(model.isActionMode()){
					return true;
				}
				return false;
			}
		});
		
}
	
	/**
	 * Tapping the image starts the tick flip in any mode.
	 */
	private void initListeners(final Holder holder)
	{
		holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Animation animGoSmall = AnimationUtils.loadAnimation(context, R.anim.to_middle);
    			final Animation animGoBig = AnimationUtils.loadAnimation(context, R.anim.from_middle);
    			holder.image.setAnimation(animGoSmall);
    			holder.image.startAnimation(animGoSmall);
    			animGoSmall.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
    			animGoBig.setAnimationListener(new MyAnimationListener(holder, animGoSmall, animGoBig));
			}
		});
		
		holder.image.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				if(model.isActionMode()){
					return true;
				}
				return false;
			}
		});
	}
	
	/**
	 * Drives a two-stage flip. When the first half ends, the listener swaps the icon to the new
	 * tick state and starts the second half; when the second half ends, it records the new state
	 * and recolors the row. One instance is set on each half, and each tells the halves apart by
	 * comparing with firstHalf.
	 */
	private class MyAnimationListener implements Animation.AnimationListener{
		
		private Holder holder;
		private Animation firstHalf;
		private Animation secondHalf;
		
		public MyAnimationListener(Holder holder, Animation firstHalf, Animation secondHalf){
			this.holder = holder;
			this.firstHalf = firstHalf;
			this.secondHalf = secondHalf;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The ticked map holds only true entries: ticking stores true and unticking removes
			// the ID, so an absent ID reads as unticked.
			boolean prevValue = false;
			// The ID comes from the image's position tag as it stands when the animation ends.
			long id = getItemId((Integer)holder.image.getTag());
			if(model.getTickItems().containsKey(id)){
				prevValue = model.getTickItems().get(id);
			}
			if(animation == firstHalf){
				// The icon for the opposite state is requested between the halves, so the change
				// appears as the second half plays.
				worker.showImage(new BookmarkWorkerTask(id, holder.image, !prevValue));
				
				holder.image.clearAnimation();
			
				holder.image.setAnimation(secondHalf);
				holder.image.startAnimation(secondHalf);
			} else{
				if(!prevValue){
					model.getTickItems().put(id, prevValue ? false : true);
					holder.item.setBackgroundColor(context.getResources().getColor(R.color.main_fragment_background_2));
				} else{
					model.getTickItems().remove(id);
					TypedValue attributeBg = new TypedValue();
					context.getTheme().resolveAttribute(R.attr.bookmarks_background, attributeBg, true);
					holder.item.setBackgroundResource(attributeBg.resourceId);
				}
				// The callback runs only after the second half, once the map already reflects the
				// change.
				if(onItemTickedCallback != null) onItemTickedCallback.run(null);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
	}
	
	private class BookmarkHolder extends Holder
	{
	    TextView date;
	    TextView href;
	    ToggleButton star;
	    LinearLayout arrow;
	}
	
	private class FolderHolder extends Holder
	{
	}
	
	/**
	 * Compares each click's time with the time of the previous click. The first click always
	 * counts as single because lastClickTime starts at 0. With a 300 ms timeout, clicks at t,
	 * t+200 and t+350 give single, double and double, because the stored time advances on every
	 * click.
	 */
	public abstract class DoubleClickListener implements View.OnClickListener 
	{
	    long lastClickTime = 0;

	    @Override
	    public void onClick(View v) 
	    {
	        long clickTime = System.currentTimeMillis();
	        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA)
	        {
	            onDoubleClick(v);
	        } 
	        else 
	        {
	            onSingleClick(v);
	        }
	        lastClickTime = clickTime;
	    }

	    public abstract void onSingleClick(View v);

	    public abstract void onDoubleClick(View v);
	}
}
