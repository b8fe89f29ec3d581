/*
 * Drives the app under Robolectric the way a user would and reads back what its screens show, for
 * UI tests to build on. Many steps either run the main looper's queue or hand a condition to the
 * inherited waitFor, because list cursors, icon loading and dialogs arrive asynchronously. Lists
 * are read two ways: titles(ListFragment) reads each adapter row's cursor, while titles(ListView)
 * reads the laid-out rows' title views. Lookups of a row by title therefore only find rows that
 * are on screen. Setup helpers insert bookmarks through the DAO and register a browser with the
 * shadow package manager.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.fragment.base.MBaseListCursorFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.persistence.DatabaseHelper;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.FragmentUtils;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Steps a user takes in the app, shared by the UI tests. */
abstract class UiSteps extends AppTest {
    /**
     * Package of the browser that installBrowser registers; tests compare started components
     * against it.
     */
    static final String BROWSER = "com.example.browser";

    static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher past the first-run tutorial and waits for the top level's rows. */
    /** Holds the database, so that a worker starting now is still running until endTransaction. */
    static SQLiteDatabase holdDatabase() {
        SQLiteDatabase db = DatabaseHelper.getHelper(ctx()).getWritableDatabase();
        // The caller gets the open transaction and must call endTransaction on the returned
        // database to release it.
        db.beginTransaction();
        return db;
    }

    static MainActivity start() throws Exception {
        // A run count of 1 is what gets start past the tutorial; setup() then runs the activity
        // through create, start and resume.
        PrefUtil.setAppRunCounter(ctx(), 1);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Ready means the adapter exists and has at least one row, so an empty top level keeps
        // this condition false.
        waitFor(() -> list(a).getListAdapter() != null && list(a).getListAdapter().getCount() > 0);
        return a;
    }

    static ListFragment list(FragmentActivity a) {
        // The fragment in R.id.titles is cast without a check, so a non-list fragment there throws
        // ClassCastException.
        return (ListFragment) a.getSupportFragmentManager().findFragmentById(R.id.titles);
    }

    static void waitRows(ListFragment f, int n) throws Exception {
        // The count must equal n exactly, not merely reach it.
        waitFor(() -> f.getListAdapter() != null && f.getListAdapter().getCount() == n);
    }

    static List<String> titles(ListFragment f) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < f.getListAdapter().getCount(); i++) {
            // Reading the cursor behind each position covers every row, including rows scrolled
            // off screen; a cursor without a title column throws IllegalArgumentException.
            Cursor c = (Cursor) f.getListAdapter().getItem(i);
            out.add(c.getString(c.getColumnIndexOrThrow("title")));
        }
        return out;
    }

    static void waitTitles(ListFragment f, String... expected) throws Exception {
        // Compared as sets, so order and duplicates are ignored: adapter titles A, B, A match
        // expected B, A.
        waitFor(() -> f.getListAdapter() != null
                && new HashSet<>(titles(f)).equals(new HashSet<>(Arrays.asList(expected))));
    }

    static View row(ListFragment f, int pos) {
        ListView lv = f.getListView();
        // Only visible rows have child views, so pos is shifted by the first visible position;
        // with 3 first visible, pos 5 is child 2, and a row off screen gives null.
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    /** Waits until the list in the container shows these rows, in order, with their icons loaded. */
    static ListView shows(FragmentActivity a, int container, String... titles) throws Exception {
        // Each check guards a separate race: the fragment may still be replaced, its view may not
        // be built, and rows may be laid out before the icon task ends.
        waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(container);
            // Unlike waitTitles, this compares the laid-out rows in order.
            return f instanceof ListFragment && f.getView() != null
                    && titles(((ListFragment) f).getListView()).equals(Arrays.asList(titles)) && loaded(f);
        });
        // Looked up again because the fragment found inside the lambda is local to it.
        return ((ListFragment) a.getSupportFragmentManager().findFragmentById(container)).getListView();
    }

    static ListView shows(FragmentActivity a, String... titles) throws Exception {
        return shows(a, R.id.titles, titles);
    }

    static List<String> titles(ListView lv) {
        List<String> result = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            // Only laid-out children are read, so rows scrolled off screen are left out.
            result.add(((TextView) lv.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return result;
    }

    private static boolean loaded(Fragment f) throws Exception {
        // Fragments of other types have no loading task to wait for.
        if (!(f instanceof MBaseListCursorFragment)) {
            return true;
        }
        // The private field is read by reflection; renaming it makes this throw
        // NoSuchFieldException.
        Field task = MBaseListCursorFragment.class.getDeclaredField("task");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> t = (AsyncTask<?, ?, ?>) task.get(f);
        // A task not yet created counts as not loaded.
        return t != null && t.getStatus() == AsyncTask.Status.FINISHED;
    }

    static View row(ListView lv, String title) {
        // A missing title gives index -1, and getChildAt(-1) returns null, so the caller fails
        // when it uses the row.
        return lv.getChildAt(titles(lv).indexOf(title));
    }

    /** Long-presses the row and picks the entry of its context menu. */
    static void longPress(ListView lv, String title, int entry) {
        row(lv, title).performLongClick();
        // entry counts the context menu's items from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
        // Runs what the item click posted to the main looper.
        idle();
    }

    static void tick(ListView lv, String title) {
        // The click goes to the row's image view, not to the row itself.
        row(lv, title).findViewById(R.id.image).performClick();
        flip();
    }

    /** Lets the icon's flip animation run to its end. */
    static void flip() {
        // Three steps of 500 ms advance 1500 ms of looper time, running every message due in that
        // span.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Picks a module in the navigation drawer and waits for its screen. */
    static void drawer(MainActivity a, ModuleType type) throws Exception {
        ListView d = a.findViewById(R.id.left_drawer);
        // The drawer position is the module's index in the drawer module list; a module missing
        // from it gives -1.
        int pos = new ArrayList<>(FragmentUtils.getDrawerModules()).indexOf(type);
        d.performItemClick(null, pos, pos);
        waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.titles);
            // A fragment still being swapped in does not count; it must carry the module's tag and
            // be resumed.
            return f != null && type.getTag().equals(f.getTag()) && f.isResumed();
        });
    }

    /** Opens the action bar search and types the text. */
    static void search(MainActivity a, String text) throws Exception {
        // The options menu is built after the activity starts, so the search item is awaited
        // before use.
        waitFor(() -> shadowOf(a).getOptionsMenu().findItem(R.id.search) != null);
        MenuItem item = shadowOf(a).getOptionsMenu().findItem(R.id.search);
        // After the view is expanded, setQuery with false fills in the text without submitting it.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(text, false);
    }

    static WebView webView(FragmentActivity a) {
        return a.findViewById(R.id.webView);
    }

    static Intent waitStarted(FragmentActivity a) throws Exception {
        Intent[] next = new Intent[1];
        // The assignment keeps the intent that ended the wait, because getNextStartedActivity
        // removes each intent from the queue it reads.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Builds the AdditionalActivity that the activity starts next. */
    static AdditionalActivity additional(FragmentActivity from) throws Exception {
        Intent next = waitStarted(from);
        // Fails the test if anything other than AdditionalActivity was started.
        assertEquals(AdditionalActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric only records started intents, so the recorded one is replayed into a newly
        // built activity.
        return Robolectric.buildActivity(AdditionalActivity.class, next).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the dialog fragment with this tag to show its dialog. */
    static AlertDialog dialog(FragmentActivity a, String tag) throws Exception {
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
            // A fragment with this tag that is not a DialogFragment counts as not shown.
            d[0] = f instanceof DialogFragment ? ((DialogFragment) f).getDialog() : null;
            return d[0] != null && d[0].isShowing();
        });
        // Cast without a check: a dialog that is not an AlertDialog throws ClassCastException.
        return (AlertDialog) d[0];
    }

    /** Presses a dialog button; its click is posted to the main looper. */
    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        idle();
    }

    /** Presses OK in the latest alert dialog. */
    static void confirm() {
        // Acts on the AlertDialog Robolectric saw shown last, so a dialog opened later takes its
        // place.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    static void text(AlertDialog d, int field, String value) {
        ((TextView) d.findViewById(field)).setText(value);
    }

    static BookmarkItemE bookmark(String title, String href, long parent) throws Exception {
        // Stored as a BOOKMARK under parent, with the dark bookmark drawable's resource id written
        // as a decimal string.
        BookmarkItemE b = new BookmarkItemE(title, href, BookmarkItemType.BOOKMARK, parent, Integer.toString(R.drawable.dark_bookmark), true);
        BookmarkItemEDao.addBookmark(b);
        return b;
    }

    static BookmarkItemE item(String title) throws Exception {
        return BookmarkItemEDao.getItemByTitle(title);
    }

    static String str(int id) {
        return ctx().getString(id);
    }

    /** Installs a browser app whose icon is the default one. */
    static void installBrowser() {
        ShadowPackageManager pm = shadowOf(ctx().getPackageManager());
        // The activity class is the package plus .Main; tests build the same ComponentName to
        // compare.
        ComponentName cn = new ComponentName(BROWSER, BROWSER + ".Main");
        ActivityInfo info = pm.addActivityIfNotPresent(cn);
        info.nonLocalizedLabel = "Test browser";
        // Matches VIEW intents in the default category for http and https, so the browser is a
        // handler for web links.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        pm.addIntentFilterForActivity(cn, filter);
    }
}
