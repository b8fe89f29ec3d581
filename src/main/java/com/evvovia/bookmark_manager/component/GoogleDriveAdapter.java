/*
 * Lists CatalogElement entries with a folder or file icon. The list is kept by reference, so
 * changes made to it elsewhere show after the adapter is notified. getView inflates the given
 * layout on first use and keeps a ViewHolder as the row's tag. The position doubles as the item
 * id.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.util.CatalogElement;
import com.ixlaro.bookmarkmanager.lite.R;

import java.util.List;

public class GoogleDriveAdapter extends BaseAdapter {
    
	private Context mContext;
	private List<CatalogElement> mListelement;
	private int mResId;


    public GoogleDriveAdapter(Context context, int resourceId, List<CatalogElement> listelement){
        mContext = context;
        mResId = resourceId;
        mListelement = listelement;

    }
    
    
    public int getCount(){      
        return mListelement != null ? mListelement.size() : 0;
    }
 
    
    public Object getItem(int position){
        // An out-of-range position gives null, and getView then leaves the row unchanged.
        return (mListelement != null && mListelement.size() > position)? mListelement.get(position) : null;
    }
 
 
    public long getItemId(int position){
        return position;
    }
 
 
    public View getView(int i, View convertView, ViewGroup parent){
        final CatalogElement currentItem = (CatalogElement) getItem(i);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(mResId, null);
            holder = new ViewHolder();
            holder.Image = (ImageView) convertView.findViewById(R.id.icon);
            holder.Text = (TextView) convertView.findViewById(R.id.text);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
         
        if (currentItem != null) {                      
            holder.Text.setText(currentItem.name);
            // The element's isFolder flag alone decides the icon.
            if (currentItem.isFolder){
                holder.Image.setImageResource(R.drawable.folder_blue);
            } else {
                holder.Image.setImageResource(R.drawable.ic_file);
            }
        }

        // Storing the holder on every call ensures a new row carries it when it is recycled.
        convertView.setTag(holder);
         
        return convertView;
    }
 
    private class ViewHolder {
        ImageView Image;
        TextView Text;
    }
}
