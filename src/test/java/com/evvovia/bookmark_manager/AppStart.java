/*
 * Builds MainActivity under Robolectric, waits until the titles list fragment has rows, then
 * prints the action bar title. It also prints each left drawer module's title, and each row's
 * title with its href or a folder marker.
 */
package com.evvovia.bookmark_manager;

import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start command (see README): starts BMApplication and the launcher MainActivity under
 * Robolectric and prints what the screen shows. Not part of the test run.
 */
public class AppStart extends AppTest {
    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.titles);
        // The list fills asynchronously; waitFor idles the main looper until the adapter exists
        // and is non-empty.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 0);
        System.out.println("== Bookmark Manager ==");
        System.out.println("Title: " + activity.getActionBar().getTitle());
        ListAdapter drawer = ((ListView) activity.findViewById(R.id.left_drawer)).getAdapter();
        for (int i = 0; i < drawer.getCount(); i++) {
            System.out.println("Drawer: " + ((ModuleType) drawer.getItem(i)).getTitle());
        }
        ListAdapter rows = list.getListAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Each adapter item is the Cursor moved to row i; a null href column is printed as a
            // folder.
            Cursor c = (Cursor) rows.getItem(i);
            String href = c.getString(c.getColumnIndexOrThrow("href"));
            System.out.println("Row: " + c.getString(c.getColumnIndexOrThrow("title")) + (href == null ? " [folder]" : "  " + href));
        }
    }
}
