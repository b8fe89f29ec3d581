/*
 * Drives the app through Robolectric from startup to folder browsing. It covers the storage
 * directories and seed rows made at start, the two run counters in PrefUtil, and the first main
 * screen with drawer, import dialog, tutorial launch and fallback banner. It also covers the
 * tutorial pager and moving into and out of folders. Rows are added or read through
 * BookmarkItemEDao, while screens are built with Robolectric. Browsing steps use start, shows, row
 * and waitFor from the UiSteps base class; shows is given the titles expected on screen and
 * returns the list that row then picks clickable rows from.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.LruCache;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.activity.TutorialWizardActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.manager.FileManager;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.ImageUtils;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class StartAndBrowseTest extends UiSteps {
    /**
     * The Robolectric application, later cast to BMApplication so the test can rerun its onCreate.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Counts the direct children of one folder by its id.
     */
    private static long children(BookmarkItemE folder) throws Exception {
        return BookmarkItemEDao.getAllIDByParentIDs(Collections.singleton(folder.getId())).size();
    }

    // First start seeds and makes the app folders; a restart before the tutorial ends does not duplicate,
    // one after the first main screen seeds nothing; counters
    @Test
    public void appStartSeedsOnceAndCountsRuns() throws Exception {
        // The five storage directories from FileManager must already exist after the start that
        // ran before this test.
        for (String dir : Arrays.asList(FileManager.getInstance().getAbsolutePathToDB(), FileManager.getInstance().getAbsolutePathToImages(),
                FileManager.getInstance().getAbsolutePathToEtc(), FileManager.getInstance().getAbsolutePathToConfigs(),
                FileManager.getInstance().getAbsolutePathToBackup())) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        // The dialog run counter is 1 after that first start, and each onCreate below raises it by
        // one.
        assertEquals(1, PrefUtil.getAppRunCounterForDialog(ctx));
        assertEquals(ctx.getString(R.string.bm_url), BMModel.getInstance().getCurrentHref(ctx));
        BMApplication app = (BMApplication) ctx;
        // Starts 2 and 3 happen before the tutorial has ended. The seeded tree must stay at 8
        // rows, with News having 2 children, Apps 3, and Wikipedia at the root, rather than being
        // seeded again.
        for (int start = 2; start <= 3; start++) {
            assertEquals(8, BookmarkItemEDao.getAllItems().size());
            assertEquals(2, children(item("News")));
            assertEquals(3, children(item("Apps")));
            assertEquals(0L, (long) item("Wikipedia").getParentID());
            app.onCreate();
            Thread.setDefaultUncaughtExceptionHandler(null);
            assertEquals(start, PrefUtil.getAppRunCounterForDialog(ctx));
        }
        // The first main screen starts the tutorial, left by Home: a later start seeds nothing
        Robolectric.buildActivity(MainActivity.class).setup();
        // Emptying the table first makes any reseeding visible. Zero rows afterwards means the
        // start after the main screen added none, while the dialog counter still reaches 4.
        BookmarkItemEDao.deleteAllItems();
        app.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(0, BookmarkItemEDao.getAllItems().size());
        assertEquals(4, PrefUtil.getAppRunCounterForDialog(ctx));
    }

    // First run shows drawer, title, list, import dialog, tutorial; the failed ad gives the own banner to the store
    @Test
    public void mainScreenOnFirstRun() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shows(a, "Apps", "News", "Wikipedia");
        assertEquals("Bookmarks", a.getActionBar().getTitle());
        ListView drawer = a.findViewById(R.id.left_drawer);
        // Nine drawer entries, with FAVORITES at position 1 and IMPORT_EXPORT last at position 8.
        assertEquals(9, drawer.getAdapter().getCount());
        assertEquals(ModuleType.FAVORITES, drawer.getAdapter().getItem(1));
        assertEquals(ModuleType.IMPORT_EXPORT, drawer.getAdapter().getItem(8));
        assertTrue(((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("android_bookmarks_import_dialog")).getDialog().isShowing());
        // The tutorial is the next activity the first main screen launches.
        assertEquals(TutorialWizardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        View banner = a.findViewById(R.id.def_banner);
        // The ad view stays invisible and the app's own banner shows; clicking it starts a view
        // intent whose path is the store's app-details page.
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.adView).getVisibility());
        banner.performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("/store/apps/details", store.getData().getPath());
    }

    // Tutorial pages; skip becomes finish on the last page; leaving by button or Back sets the run counter
    @Test
    public void tutorialSkipFinishAndLeave() {
        TutorialWizardActivity t = Robolectric.buildActivity(TutorialWizardActivity.class).setup().get();
        ViewPager pager = t.findViewById(R.id.pager);
        Button skip = t.findViewById(R.id.skip_button);
        // Five pages: the button reads Finish only on the last page, index 4, and turns back to
        // Skip when paging back.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        assertEquals("Finish", skip.getText().toString());
        pager.setCurrentItem(3);
        assertEquals("Skip", skip.getText().toString());
        // Skip sets the plain run counter to 1 and finishes. The counter is then reset to 0 so the
        // Back path below must set it on its own.
        skip.performClick();
        assertEquals(1, PrefUtil.getAppRunCounter(ctx));
        assertTrue(t.isFinishing());
        PrefUtil.setAppRunCounter(ctx, 0);
        TutorialWizardActivity back = Robolectric.buildActivity(TutorialWizardActivity.class).setup().get();
        back.onBackPressed();
        assertEquals(1, PrefUtil.getAppRunCounter(ctx));
        assertTrue(back.isFinishing());
    }

    // A tap opens a folder; previous and home buttons; Back goes up a level
    @Test
    public void browseFolders() throws Exception {
        // The image column holds a drawable resource id written as a string.
        BookmarkItemE travel = new BookmarkItemE("Travel", BookmarkItemType.FOLDER, 0L, "" + R.drawable.folder_blue);
        BookmarkItemEDao.addFolder(travel);
        BookmarkItemEDao.addFolder(new BookmarkItemE("Sub", BookmarkItemType.FOLDER, travel.getId(), "" + R.drawable.folder_blue));
        BookmarkItemEDao.addBookmark(new BookmarkItemE("Trip", "trip.example.org", BookmarkItemType.BOOKMARK, travel.getId(), "" + R.drawable.dark_bookmark, true));
        MainActivity a = start();
        View actions = a.findViewById(R.id.action_layout);
        Button previous = a.findViewById(R.id.previous_button);
        // Opening Travel reveals the action row and labels the previous button with the open
        // folder's title.
        row(shows(a, "Apps", "News", "Travel", "Wikipedia"), "Travel").performClick();
        ListView lv = shows(a, "Sub", "Trip");
        assertEquals(View.VISIBLE, actions.getVisibility());
        assertEquals("Back to Travel", previous.getText().toString());
        row(lv, "Sub").performClick();
        shows(a);
        assertEquals("Back to Sub", previous.getText().toString());
        // Previous goes up one level, back to Travel.
        previous.performClick();
        shows(a, "Sub", "Trip");
        assertEquals("Back to Travel", previous.getText().toString());
        // Home returns to the root list and hides the action row again.
        a.findViewById(R.id.home_button).performClick();
        lv = shows(a, "Apps", "News", "Travel", "Wikipedia");
        assertEquals(View.GONE, actions.getVisibility());
        row(lv, "Travel").performClick();
        row(shows(a, "Sub", "Trip"), "Sub").performClick();
        shows(a);
        // Back goes up one level per press. At the root the parent-id list in BMModel is empty and
        // no activity was started, so Back did not leave the screen.
        a.onBackPressed();
        shows(a, "Sub", "Trip");
        a.onBackPressed();
        ListView top = shows(a, "Apps", "News", "Travel", "Wikipedia");
        assertTrue(BMModel.getInstance().getBookmarksParentIDs().isEmpty());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Icons evicted from the full image cache are cached again when rows show them once more
        waitFor(() -> icon(row(top, "Wikipedia")) != null);
        ((LruCache<?, ?>) ReflectionHelpers.getStaticField(ImageUtils.class, "mMemoryCache")).evictAll();
        row(top, "Travel").performClick();
        ListView sub = shows(a, "Sub", "Trip");
        waitFor(() -> icon(row(sub, "Sub")) != null && icon(row(sub, "Trip")) != null);
    }

    /**
     * Returns the row's bitmap only when its image view is visible and holds a BitmapDrawable,
     * otherwise null, which the waits treat as not ready yet.
     */
    private static Bitmap icon(View row) {
        ImageView image = row.findViewById(R.id.image);
        return image.getVisibility() == View.VISIBLE && image.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) image.getDrawable()).getBitmap() : null;
    }
}
