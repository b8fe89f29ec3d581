/*
 * Breadcrumb bar that scrolls horizontally over one inner LinearLayout holding a crumb per folder
 * id. addViewLast looks up the title in the background and appends a crumb on the UI thread.
 * Tapping a crumb trims every crumb after it and reports the tapped index to the listener.
 * getSize, removeViewsAfter and removeLastView let callers keep the crumbs in step with their own
 * navigation.
 */
package com.evvovia.bookmark_manager.component.ext;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.interfaces.OnNavigationViewClickListener;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.ixlaro.bookmarkmanager.lite.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NavigationBarEx extends HorizontalScrollView {
    private LinearLayout content;
    private OnNavigationViewClickListener navClickListener;
    /**
     * Static, so all bars share one worker thread and their lookups run in the order they were
     * submitted.
     */
    private static final ExecutorService loader = Executors.newSingleThreadExecutor();

    public NavigationBarEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        // Every crumb goes into content, so its child index is its depth, with the root at 0.
        this.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnNavigationViewClickListener(OnNavigationViewClickListener listener) {
        navClickListener = listener;
    }

    /**
     * Runs the DAO lookup off the UI thread and adds the crumb on it, so context must be an
     * Activity. Id 0 is labelled "Root" even without a stored item. An unknown non-root id adds
     * nothing, and an SQLException is only printed. The lookups run one after another on one
     * thread, so crumbs appear in the order of the calls.
     */
    public void addViewLast(final Context context, final Long id) {
        loader.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final BookmarkItemE item = BookmarkItemEDao.getItemByID(id);
                    // The root needs no stored item, so id 0 passes even when getItemByID returns
                    // null; item is only dereferenced for non-root ids.
                    if (item != null || id.equals(0L)) {
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = "";
                                if (id.equals(Long.valueOf(0))) {
                                    title = "Root";
                                } else {
                                    title = item.getTitle();
                                }
                                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // The bar is passed only to supply layout parameters; the crumb is
                                // added to content below.
                                View view = inflater.inflate(R.layout.section_navigation_bar, NavigationBarEx.this, false);
                                TextView textView = (TextView) view.findViewById(R.id.title);
                                textView.setText(title);

                                view.setOnClickListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View view) {
                                        // The index is taken at click time, so it stays correct
                                        // after earlier crumbs have been removed.
                                        int index = content.indexOfChild(view);
                                        removeViewsAfter(index);
                                        if (navClickListener != null) {
                                            navClickListener.onNavigationViewClick(index);
                                        }
                                    }
                                });
                                content.addView(view);
                                // The delay lets the new crumb be laid out before the bar scrolls
                                // a page to the right to bring it into view.
                                NavigationBarEx.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        NavigationBarEx.this.pageScroll(FOCUS_RIGHT);
                                    }
                                }, 100);
                            }
                        });
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public int getSize() {
        return content.getChildCount();
    }

    /**
     * Children are collected first because removing them inside the first loop would shift the
     * indexes. With four crumbs and index 1, children 2 and 3 are removed; an index at or past the
     * last child removes nothing.
     */
    public void removeViewsAfter(int index) {
        ArrayList<View> childs = new ArrayList<View>();
        for (int i = index + 1; i < content.getChildCount(); i++) {
            childs.add(content.getChildAt(i));
        }
        for (View view : childs) {
            content.removeView(view);
        }
    }

    public void removeLastView() {
        content.removeView(content.getChildAt(getSize() - 1));
    }

}
