/*
 * Adapts a bookmark Cursor for list rows. Each getter reads one BookmarkItemE column from the row
 * the cursor currently points at, and returns 0, null or an empty string when there is no cursor.
 * The position-based methods first let CursorAdapter.getItem move the shared cursor to that row,
 * so a getter called later reads whatever row was last selected. Callbacks, the image worker and
 * the selector flag are kept here as state, while bindView and newView do nothing in this class.
 */
package com.evvovia.bookmark_manager.component.base;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.interfaces.SCallback;
import com.evvovia.bookmark_manager.util.ImageWorkerTask;

public class BaseCursorAdapter extends CursorAdapter {
    /**
     * The three callbacks stay null until initCallbacks sets them together.
     */
    protected SCallback onOpenWithCallback;
    protected SCallback onShowContentCallback;
    protected SCallback onItemTickedCallback;

    protected Context context = null;
    /**
     * One ImageWorkerTask is created per adapter, in the constructor.
     */
    protected ImageWorkerTask worker;
    /**
     * Mirrors the action-mode state from BMModel; only changeSelector updates it.
     */
    protected boolean needRemoveSelector = false;

    @Override
    public int getItemViewType(int position) {
        // CursorAdapter.getItem moves the cursor to position and returns it, so this reads the
        // type column of that row.
        return getItemViewType((Cursor) getItem(position));
    }

    public String getItemHref(int position) {
        return getItemHref((Cursor) getItem(position));
    }

    /**
     * Moves the passed cursor to position before reading, which changes the row that later getters
     * on the same cursor see; a null cursor gives id 0.
     */
    public long getItemIdByPosition(Cursor cursor, int position) {
        long id = 0;
        if (cursor != null) {
            cursor.moveToPosition(position);
            id = cursor.getLong(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_ID));
        }
        return id;
    }

    public BaseCursorAdapter(Context context, Cursor cursor) {
        super(context, cursor);
        this.context = context;
        this.worker = new ImageWorkerTask();
    }

    public void initCallbacks(SCallback onOpenWithCallback, SCallback onShowContentCallback, SCallback onItemTickedCallback) {
        this.onOpenWithCallback = onOpenWithCallback;
        this.onShowContentCallback = onShowContentCallback;
        this.onItemTickedCallback = onItemTickedCallback;
    }

    /**
     * Re-reads action mode from BMModel and calls notifyDataSetChanged so the visible rows are
     * bound again with the new flag.
     */
    public void changeSelector() {
        if (BMModel.getInstance().isActionMode()) {
            needRemoveSelector = true;
        } else {
            needRemoveSelector = false;
        }
        notifyDataSetChanged();
    }


    /**
     * Holds the views of one list row.
     */
    public class Holder {
        public LinearLayout item;
        public ImageView image;
        public TextView title;
    }

    /**
     * Each column getter uses getColumnIndexOrThrow, so a cursor lacking the column throws
     * IllegalArgumentException instead of returning the default.
     */
    protected int getItemViewType(Cursor cursor) {
        int typeOfItem = 0;
        if (cursor != null) {
            typeOfItem = cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_TYPE));
        }
        return typeOfItem;
    }

    protected String getItemTitle(Cursor cursor) {
        String itemName = null;
        if (cursor != null) {
            itemName = cursor.getString(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_TITLE));
        }
        return itemName;
    }

    protected String getItemHref(Cursor cursor) {
        String itemHref = null;
        if (cursor != null) {
            itemHref = cursor.getString(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_HREF));
        }
        return itemHref;
    }

    /**
     * Boxed Long so a null cursor yields null, unlike getItemIdByPosition, which yields 0.
     */
    protected Long getItemParentID(Cursor cursor) {
        Long itemParentID = null;
        if (cursor != null) {
            itemParentID = cursor.getLong(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_PARENT_ID));
        }
        return itemParentID;
    }

    protected Long getItemID(Cursor cursor) {
        Long itemID = null;
        if (cursor != null) {
            itemID = cursor.getLong(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_ID));
        }
        return itemID;
    }

    public int getItemIsFavorite(Cursor cursor) {
        int isFavorite = 0;
        if (cursor != null) {
            isFavorite = cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_FAVORITE));
        }
        return isFavorite;
    }

    public int getItemDrawableId(Cursor cursor) {
        int drawableId = 0;
        if (cursor != null) {
            drawableId = cursor.getInt(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_IMAGE));
        }
        return drawableId;
    }

    // Returns the date part before the first '.', or an empty string otherwise
    public String getItemDate(Cursor cursor) {
        String itemDate = "";
        if (cursor != null) {
            String strDate = cursor.getString(cursor.getColumnIndexOrThrow(BookmarkItemE.FIELD_VISITED_DATE));
            if (strDate != null && strDate.contains(".")) {
                itemDate = strDate.substring(0, strDate.indexOf("."));
            }
        }
        return itemDate;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }


}
