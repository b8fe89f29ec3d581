/*
 * Lists a File array with a folder or file icon per entry, directories first. The constructor and
 * setFiles sort twice: first by the natural File order, then with FileComparator, which ranks only
 * by kind. Arrays.sort on objects is stable, so the first ordering survives within each kind.
 * getView inflates the given layout on first use and keeps a ViewHolder as the row's tag.
 */
package com.evvovia.bookmark_manager.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlaro.bookmarkmanager.lite.R;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class FileSystemAdapter extends BaseAdapter{
    
	private Context mContext;
	private File[] mFiles;
	private int mResId;
	private FileComparator mComparator;
 
    
    public FileSystemAdapter(Context context, int resourceId, File[] files){
        mContext = context;
        mResId = resourceId;
        mFiles = files;
        mComparator = new FileComparator(); 
        Arrays.sort(mFiles);
        Arrays.sort(mFiles, mComparator);
    }
    
    
    public int getCount(){      
        // A null array is treated as an empty list.
        return mFiles != null ? mFiles.length : 0;
    }
 
    
    public File getItem(int i){
        // An index past the end gives null rather than throwing; getView then leaves the row's
        // previous content.
        return (mFiles != null && mFiles.length > i)? mFiles[i] : null;
    }
 
 
    public long getItemId(int i){
        // The position doubles as the id, so ids change when the array is replaced.
        return i;
    }
 
 
    public View getView(int i, View convertView, ViewGroup parent){
        final File currentItem = getItem(i);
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
            holder.Text.setText(currentItem.getName());
            if (currentItem.isDirectory()){
                holder.Image.setImageResource(R.drawable.folder_blue);
            } else {
                holder.Image.setImageResource(R.drawable.ic_file);
            }
        }
         
        // The tag is set on every call, so a newly inflated row has its holder stored before it is
        // recycled.
        convertView.setTag(holder);
         
        return convertView;
    }
 
 
    private class ViewHolder {
        ImageView Image;
        TextView Text;
    }
    
    
    private class FileComparator implements Comparator<File>{
        public int compare(File file1, File file2) {
            int result = 0;
            // Same kind gives 0, keeping the earlier order. A directory before a file gives -1. A
            // path that is neither a file nor a directory, such as one that no longer exists,
            // gives 1.
            if (file1.isDirectory() && file2.isDirectory() || 
                    file1.isFile() && file2.isFile()) {                     
            } else if (file1.isDirectory() && file2.isFile()){
                result = -1;
            } else if (file1.isFile() && file2.isDirectory()) {
                result = 1;
            } else {
                result = 1;
            }          
            return result;
        }
    }
    
    
    public void setFiles(File[] files) {
        this.mFiles = files;
        // If sorting throws, such as on a null array, the trace is printed and the list still
        // refreshes with mFiles as given.
        try {
            Arrays.sort(mFiles);
            Arrays.sort(mFiles, mComparator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        this.notifyDataSetChanged();
    }
}
