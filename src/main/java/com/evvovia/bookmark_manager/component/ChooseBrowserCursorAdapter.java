/*
 * Lists browsers from a cursor, each row showing a title and an icon fetched by package name
 * through an image worker. newView inflates the row, stores its views in a holder tag and binds
 * the row at once. bindView fills any tagged view from the cursor's current row.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.model.entry.BrowserItemE;
import com.evvovia.bookmark_manager.model.other.BrowserWorkerTask;
import com.evvovia.bookmark_manager.util.ImageWorkerTask;
import com.ixlaro.bookmarkmanager.lite.R;

public class ChooseBrowserCursorAdapter extends CursorAdapter
{
    private ImageWorkerTask worker = new ImageWorkerTask();
    
	public ChooseBrowserCursorAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
	}
	
	/**
	 * Both readers return null for a null cursor; getColumnIndexOrThrow throws
	 * IllegalArgumentException when the column is absent.
	 */
	private String getItemTitle(Cursor cursor)
    {
    	return cursor != null ? cursor.getString(cursor.getColumnIndexOrThrow(BrowserItemE.FIELD_TITLE)) : null;
   	}
    
    private String getItemPackage(Cursor cursor)
    {
    	return cursor != null ? cursor.getString(cursor.getColumnIndexOrThrow(BrowserItemE.FIELD_BROWSER_PACKAGE)) : null;
   	}
    
    /**
     * getItem moves the adapter's cursor to the position and returns it, so the package is read
     * from that row.
     */
    public String getItemPackage(int position)
	{
		return getItemPackage((Cursor)getItem(position));
	}
    
    @Override
	public void bindView(View view, Context context, Cursor cursor) 
	{
    	if (view != null && view.getTag() != null)
		{
    		Holder holder = (Holder)view.getTag();
            
    		holder.title.setText(getItemTitle(cursor));
    		
    		// The icon is loaded by package name through the worker rather than read from the
    		// cursor.
    		worker.showImage(new BrowserWorkerTask(getItemPackage(cursor), holder.image));
		}
	}
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parentView)
    {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View convertView = inflater.inflate(R.layout.section_chooser_list_item, null);

        Holder holder = new Holder();

        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.image = (ImageView) convertView.findViewById(R.id.image);

        convertView.setTag(holder);

        bindView(convertView, context, cursor);

        return convertView;
    }
	
	private class Holder
    {
    	TextView title;
    	ImageView image;
    }
}
