/*
 * Robolectric tests of app-wide behaviour driven through MainActivity. They cover sort and theme
 * choices made in menu dialogs, exiting, the rate prompt counted over app starts, upgrading a
 * version 1 database, and the registered crash handler. Each test starts from the state AppTest
 * resets. Each uses helpers inherited from UiSteps, and asynchronous list loads are awaited by
 * polling the main looper.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMApplication;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.persistence.DatabaseHelper;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;
import java.util.Arrays;

public class AppLifecycleTest extends UiSteps {
    // The sort dialog switches the list from alphabetical to the order added.
    @Test
    public void sortOrderDialogSwitchesToOrderAdded() throws Exception {
        MainActivity a = start();
        bookmark("Zeta", "https://z.example.org", 0);
        bookmark("Alpha", "https://a.example.org", 0);
        // The seeded items' titles are read from string resources, so the expected orders follow
        // whatever those strings hold.
        String wiki = str(R.string.bm_title), news = str(R.string.folder_news), apps = str(R.string.folder_apps);
        choose(a, R.id.sort, 1);
        // In the order added, folders still come first (News, then Apps). Then come the seeded
        // bookmark and the two new ones in insertion order: Zeta before Alpha.
        waitFor(() -> titles(list(a)).equals(Arrays.asList(news, apps, wiki, "Zeta", "Alpha")));
        assertFalse(PrefUtil.isAlphaSortOrder(ctx()));
        choose(a, R.id.sort, 0);
        // Back to alphabetical: Apps before News among folders, then bookmarks by title, with
        // Alpha first and Zeta last.
        waitFor(() -> titles(list(a)).equals(Arrays.asList(apps, news, "Alpha", wiki, "Zeta")));
    }

    private static void choose(MainActivity a, int menu, int choice) {
        shadowOf(a).clickMenuItem(menu);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The choice is the item's position in the dialog's list; it is confirmed with the
        // positive button.
        shadowOf(d).clickOnItem(choice);
        press(d, AlertDialog.BUTTON_POSITIVE);
    }

    // The theme dialog stores the light theme and the recreated screen uses its colours.
    @Test
    public void themeDialogRecreatesScreenInLightTheme() throws Exception {
        PrefUtil.setAppRunCounter(ctx(), 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The list must have loaded before the menu is used; three rows are the seeded root.
        waitRows(list(c.get()), 3);
        choose(c.get(), R.id.theme, 1);
        // The theme change recreates the activity, so the old list fragment is gone; this polls
        // until list returns a resumed new one.
        waitFor(() -> list(c.get()) != null && list(c.get()).isResumed());
        waitRows(list(c.get()), 3);
        assertEquals(R.style.CustomTheme_Light, PrefUtil.getAppTheme(ctx()));
        // Row 2 is the third row; its title colour must be the light theme's text colour.
        TextView title = row(list(c.get()), 2).findViewById(R.id.title);
        assertEquals(ctx().getColor(R.color.light_text), title.getCurrentTextColor());
    }

    // Menu "exit" closes the app; at the top level Back warns once, then exits.
    @Test
    public void exitFromMenuAndByDoubleBack() throws Exception {
        MainActivity a = start();
        shadowOf(a).clickMenuItem(R.id.exit);
        assertTrue(a.isFinishing());
        MainActivity b = start();
        // At the top level, the first Back only shows the exit toast and leaves the activity
        // running.
        b.onBackPressed();
        assertEquals(str(R.string.exit), ShadowToast.getTextOfLatestToast());
        assertFalse(b.isFinishing());
        b.onBackPressed();
        assertTrue(b.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    // The third start shows the rate dialog; later, no and rate each act as named.
    @Test
    public void rateDialogAfterThreeStarts() throws Exception {
        BMApplication app = (BMApplication) ctx();
        // The first start does not show the prompt.
        assertNull(rateDialog(start()));
        // Each BMApplication.onCreate counts as another app start, so the next MainActivity start
        // is the third.
        app.onCreate();
        app.onCreate();
        // onCreate registered the process-ending crash handler again; it is cleared, as AppTest
        // does before each test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Later resets the counter to 0, so the following start shows no prompt.
        press(rateDialog(start()), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(0, PrefUtil.getAppRunCounterForDialog(ctx()));
        assertNull(rateDialog(start()));
        // Raising the counter back to 3 makes the prompt appear again; No then clears the
        // rate-need flag for good.
        PrefUtil.setAppRunCounterForDialog(ctx(), 3);
        press(rateDialog(start()), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(PrefUtil.isRateNeed(ctx()));
        assertNull(rateDialog(start()));
        // Re-enabling the flag brings the prompt back, and Rate both clears it and opens the store
        // page for this package.
        PrefUtil.setRateNeed(ctx(), true);
        MainActivity a = start();
        press(rateDialog(a), AlertDialog.BUTTON_POSITIVE);
        assertFalse(PrefUtil.isRateNeed(ctx()));
        assertEquals("market://details?id=" + ctx().getPackageName(), shadowOf(a).getNextStartedActivity().getDataString());
    }

    private static AlertDialog rateDialog(MainActivity a) throws Exception {
        // Idles first so the pending fragment transaction that adds the dialog has committed
        // before the tag lookup.
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog_rate_app");
        return d == null ? null : (AlertDialog) d.getDialog();
    }

    // A version 1 database is upgraded on start, keeping its categories and bookmarks (a
    // bookmark titled as a later category included), with a browser installed whose icon is the default one.
    @Test
    public void versionOneDatabaseIsUpgradedKeepingData() throws Exception {
        // The helper is released so its open database file can be deleted and rewritten by hand.
        installBrowser();
        DatabaseHelper.releaseHelper();
        File file = new File(DatabaseHelper.getDbName(ctx()));
        assertTrue(file.delete());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Recreates the version 1 schema: categories in their own table, with bookmarks pointing
        // at them through the category column.
        db.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY, name TEXT)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, title1 TEXT, url TEXT, category INTEGER,"
                + " isVisited INTEGER, lastVisited TEXT, browserName TEXT, browserPackageName TEXT)");
        db.execSQL("INSERT INTO category VALUES (6, 'Links')");
        db.execSQL("INSERT INTO category VALUES (7, 'Old recipes')");
        // lastVisited holds epoch milliseconds as text; the upgrade must turn 1500000000000 into
        // the visited date checked below.
        db.execSQL("INSERT INTO bookmarks VALUES (1, 'Soup', 'https://soup.example.org', 7, 1, '1500000000000', null, null)");
        db.execSQL("INSERT INTO bookmarks VALUES (2, 'Salad', 'https://salad.example.org', 7, 0, null, null, null)");
        db.execSQL("INSERT INTO bookmarks VALUES (3, null, 'https://untitled.example.org', 7, 0, null, null, null)");
        // A bookmark in Links titled like the Old recipes category. The upgrade must still hang
        // Soup under the folder, not under this bookmark.
        db.execSQL("INSERT INTO bookmarks VALUES (4, 'Old recipes', 'https://recipes.example.org', 6, 0, null, null, null)");
        // Version 1 makes the helper run its upgrade when MainActivity opens the database.
        db.setVersion(1);
        db.close();
        PrefUtil.setAppRunCounter(ctx(), 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitTitles(list(a), "Links", "Old recipes");
        // Row 1 is the Old recipes folder; opening it must show its two titled bookmarks.
        row(list(a), 1).performClick();
        waitTitles(list(a), "Salad", "Soup");
        BookmarkItemE soup = item("Soup");
        // Looking the title up under parent 0 finds the root folder, not the Links bookmark of the
        // same name, and Soup's parent must be that folder.
        assertEquals(BookmarkItemEDao.getItemByTitleAndParentID("Old recipes", 0).getId(), soup.getParentID());
        assertEquals(1500000000000L, soup.getVisitedDate().getTime());
        // A null lastVisited stays null after the upgrade.
        assertNull(item("Salad").getVisitedDate());
    }

    // The registered crash handler clears the rate flag and exits with status 2.
    @Test
    public void crashHandlerClearsRateFlagAndExits() {
        // AppTest captured the handler BMApplication registered before clearing it for the test.
        assertNotNull(appHandler);
        PrefUtil.setRateNeed(ctx(), true);
        SecurityManager before = System.getSecurityManager();
        int[] status = {-1};
        // checkPermission allows everything, so only System.exit is intercepted. checkExit records
        // the status and throws, so the JVM keeps running and the exception surfaces from
        // uncaughtException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit intercepted");
            }
        });
        try {
            appHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (SecurityException expected) {
        } finally {
            // Restored in finally, so later tests run without the intercepting manager.
            System.setSecurityManager(before);
        }
        // The handler asked to exit with status 2, after clearing the rate flag checked next.
        assertEquals(2, status[0]);
        assertFalse(PrefUtil.isRateNeed(ctx()));
    }
}
