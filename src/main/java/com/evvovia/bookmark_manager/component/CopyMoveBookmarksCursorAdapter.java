/*
 * Shows bookmarks and folders as a list in which only folder rows respond to clicks. getView
 * recycles or inflates a layout for each row kind and sets listeners on folder rows. bindView
 * fills titles and images and stores each folder's ID on its title view. A folder click passes
 * that stored ID to the base class's show-content callback.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.component.base.BaseCursorAdapter;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.other.BookmarkWorkerTask;
import com.ixlaro.bookmarkmanager.lite.R;

import java.util.ArrayList;

public class CopyMoveBookmarksCursorAdapter extends BaseCursorAdapter
{
    private static final int TYPES_COUNT = 2;
	
	private ArrayList<Boolean> selectFavoriteItems = new ArrayList<Boolean>();
	
	
	BMModel model = BMModel.getInstance();
	
	
	public CopyMoveBookmarksCursorAdapter(Context context, Cursor cursor) 
	{
		super(context, cursor);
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
		if (getItemViewType(position) == BookmarkItemType.BOOKMARK.getIndex())
		{
			// A recycled view is reused only when its holder matches the row kind, because the two
			// layouts hold different child views.
			if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof BookmarkHolder) 
			{
				holder = (BookmarkHolder)convertView.getTag();
				layout = convertView;
			}
			else
			{
				layout = inflater.inflate(R.layout.section_copy_move_list_item, null);
				holder = new BookmarkHolder();
				holder.title = (TextView) layout.findViewById(R.id.title);
				((BookmarkHolder)holder).href = (TextView) layout.findViewById(R.id.href);
				((BookmarkHolder)holder).date = (TextView) layout.findViewById(R.id.date);
				holder.item = (LinearLayout) layout.findViewById(R.id.item_layout);
				holder.image = (ImageView) layout.findViewById(R.id.image);
			}
			
			holder.image.setTag(position);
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
		}
		layout.setTag(holder);
		return super.getView(position, layout, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
		Holder holder = null;
		if (view != null && view.getTag() != null)
		{
			if(view.getTag() instanceof BookmarkHolder){
				holder = (BookmarkHolder)view.getTag();
				// Bookmark rows are shown disabled, and getView gives them no click listener.
				holder.item.setEnabled(false);
				holder.title.setText(getItemTitle(cursor));
				((BookmarkHolder)holder).href.setText(getItemHref(cursor));
			} else if(view.getTag() instanceof FolderHolder){
				holder = (FolderHolder)view.getTag();
				// The folder's ID is kept on the title view and rewritten on each bind, so a
				// recycled row carries the ID of the folder it now shows.
				holder.title.setTag(getItemID(cursor));
				holder.title.setText(getItemTitle(cursor));
			}
			// Images load for both row kinds, keyed by the row's ID.
			worker.showImage(new BookmarkWorkerTask(getItemID(cursor), holder.image));
		}
	}
	
	private void initFolderListeners(final Holder holder, final int position){
		holder.item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onShowContentCallback != null)
		        {
		    		// Passes the folder ID last stored by bindView rather than the position
		    		// captured here.
		    		onShowContentCallback.run(holder.title.getTag());
		        }
			}
		});
	}
	
	private class BookmarkHolder extends Holder
	{
	    TextView date;
	    TextView href;
	}
	
	private class FolderHolder extends Holder
	{
	}
}
