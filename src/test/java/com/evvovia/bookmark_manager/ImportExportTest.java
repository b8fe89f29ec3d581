/*
 * Exercises backup and restore, file and Drive imports, and every export target by driving the
 * Import/Export module and the bookmark list, then checking the stored data. tree() flattens all
 * stored items into sorted "parent/child/title|href" strings, so most tests compare the whole
 * bookmark tree before and after an action. Work still in progress is pinned by holdDatabase(),
 * whose transaction the test ends only after it has left, stopped or rotated the screen, and the
 * test then waits for the completion toast or tree. The main field is set by openImportExport()
 * and read by the pane, export and Android import helpers. BrowserProvider's static rows are
 * shared between browserHas(), which fills them, and the app's queries and inserts.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Backup and restore, import from files, export, Android bookmarks, Google Drive. */
public class ImportExportTest extends UiSteps {
    /**
     * Set only by openImportExport(), so the helpers that read it need a test that opened the
     * module first.
     */
    private MainActivity main;

    /** Starts the app past its first run and opens the Import/Export module from the drawer. */
    private View openImportExport() throws Exception {
        // Marked mounted before the activity starts, so the module finds external storage from its
        // first screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = start();
        drawer(main, ModuleType.IMPORT_EXPORT);
        return main.findViewById(R.id.titles);
    }

    private static void toast(int text) throws Exception {
        // Only the latest toast is compared, so a later toast replacing the wanted one makes the
        // wait fail, and an old matching toast ends it at once unless toasts are reset first.
        waitFor(() -> str(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Every item as "folder/path/title|href", sorted. */
    static List<String> tree() throws Exception {
        // Indexed by id first so each item's parent chain can be walked without further queries.
        Map<Long, BookmarkItemE> byId = new HashMap<>();
        for (BookmarkItemE item : BookmarkItemEDao.getAllItems()) {
            byId.put(item.getId(), item);
        }
        List<String> rows = new ArrayList<>();
        for (BookmarkItemE item : byId.values()) {
            String path = item.getTitle() + "|" + item.getHref();
            for (BookmarkItemE p = byId.get(item.getParentID()); p != null; p = byId.get(p.getParentID())) {
                path = p.getTitle() + "/" + path;
            }
            rows.add(path);
        }
        // Sorting removes the database and HashMap ordering, so two trees compare with equals.
        Collections.sort(rows);
        return rows;
    }

    private static File exportDir() {
        // Storage imports browse this folder, and each file export adds one new subfolder here, as
        // only() checks.
        return new File(Environment.getExternalStorageDirectory(), "Bookmark Manager Export");
    }

    private static File write(File file, String text) throws Exception {
        // Creates missing parents, so a name like "Work/Beta.url" yields a Work subfolder for the
        // import to turn into a folder.
        file.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(file)) {
            w.write(text);
        }
        return file;
    }

    private static File only(File dir) {
        File[] files = dir.listFiles();
        // Exactly one entry is required, so a second export folder or a leftover file fails the
        // test.
        assertEquals(1, files.length);
        return files[0];
    }

    @Test
    public void backupThenRestoreGivesBackTheTree() throws Exception {
        View screen = openImportExport();
        BookmarkItemE news = BookmarkItemEDao.getItemByTitle("News");
        // Sub goes under News and Deep under Sub, so the backup must carry two levels of nesting.
        BookmarkItemE sub = new BookmarkItemE("Sub", BookmarkItemType.FOLDER, news.getId(), "" + R.drawable.folder_blue);
        BookmarkItemEDao.addFolder(sub);
        BookmarkItemEDao.addBookmark(new BookmarkItemE("Deep", "http://deep.example", BookmarkItemType.BOOKMARK, sub.getId(), "0", true));
        List<String> before = tree();

        screen.findViewById(R.id.backup).performClick();
        toast(R.string.backup_completed);
        drawer(main, ModuleType.BOOKMARKS);
        // Opens News and removes Reuters through long-press menu item 2 and a confirmation, giving
        // the restore a deleted item to bring back.
        row(shows(main, "Apps", "News", "Wikipedia"), "News").performClick();
        longPress(shows(main, "Sub", "BBC News", "Reuters"), "Reuters", 2);
        confirm();
        shows(main, "Sub", "BBC News");
        // Added after the backup, so the restore must drop it again.
        BookmarkItemEDao.addBookmark(new BookmarkItemE("Later", "http://later.example", BookmarkItemType.BOOKMARK, 0L, "0", true));

        // A restore from the menu inside a folder shows that folder's restored contents
        shadowOf(main).clickMenuItem(R.id.restore);
        waitFor(() -> before.equals(tree()));
        shows(main, "Sub", "BBC News", "Reuters");
        // After the restore the list is still inside News, with its back button naming that
        // folder.
        assertEquals("Back to News", ((TextView) main.findViewById(R.id.previous_button)).getText().toString());
    }

    // A backup and a restore still running when the user leaves the screen end as they would have
    @Test
    public void backupAndRestoreOutliveLeavingTheScreen() throws Exception {
        View screen = openImportExport();
        List<String> before = tree();
        // With the database held, the backup cannot finish before the drawer switch leaves the
        // module.
        SQLiteDatabase db = holdDatabase();
        screen.findViewById(R.id.backup).performClick();
        drawer(main, ModuleType.BOOKMARKS);
        // Released only after the module is gone, so the toast shows the backup completed without
        // its screen.
        db.endTransaction();
        toast(R.string.backup_completed);
        BookmarkItemEDao.addBookmark(new BookmarkItemE("Later", "http://later.example", BookmarkItemType.BOOKMARK, 0L, "0", true));
        drawer(main, ModuleType.IMPORT_EXPORT);
        db = holdDatabase();
        // The earlier screen view belongs to the module as it was before the switch, so the
        // restore button is looked up on main again.
        main.findViewById(R.id.restore).performClick();
        drawer(main, ModuleType.BOOKMARKS);
        db.endTransaction();
        toast(R.string.restore_completed);
        // Equal to the backed-up tree, so "Later" is gone again.
        assertEquals(before, tree());
    }

    // A restore from the bookmarks menu still running when the screen is left completes
    @Test
    public void restoreFromMenuCompletesWhenTheScreenIsLeft() throws Exception {
        // This test builds its own activity through a controller so it can pause, stop and destroy
        // it, and therefore sets the run counter itself instead of calling start().
        PrefUtil.setAppRunCounter(ctx(), 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shows(c.get(), "Apps", "News", "Wikipedia");
        List<String> before = tree();
        // The backup ends while the user is away (Home), its state saved
        SQLiteDatabase db = holdDatabase();
        shadowOf(c.get()).clickMenuItem(R.id.backup);
        // Pause, state save and stop reproduce pressing Home while the backup waits on the
        // database.
        c.pause().saveInstanceState(new Bundle()).stop();
        db.endTransaction();
        // The progress dialog fragment must go away even though the activity is stopped when the
        // backup ends.
        waitFor(() -> c.get().getSupportFragmentManager().findFragmentByTag("progressDialog") == null);
        c.start().resume();
        BookmarkItemEDao.addBookmark(new BookmarkItemE("Later", "http://later.example", BookmarkItemType.BOOKMARK, 0L, "0", true));
        // The restore waits for the database, held here, until its screen is gone
        db = holdDatabase();
        shadowOf(c.get()).clickMenuItem(R.id.restore);
        // The activity is destroyed before the database is released, so the restore can only
        // finish after its screen is gone.
        c.pause().stop().destroy();
        db.endTransaction();
        waitFor(() -> before.equals(tree()));
    }

    @Test
    public void restoreWithoutBackupKeepsTheBookmarks() throws Exception {
        View screen = openImportExport();
        List<String> before = tree();
        // No backup exists in this test, so the restore shows no_backup and must leave the tree as
        // it was.
        screen.findViewById(R.id.restore).performClick();
        toast(R.string.no_backup);
        assertEquals(before, tree());
    }

    @Test
    public void importReadsUrlTxtAndHtmlFilesWithSubfolders() throws Exception {
        File dir = new File(exportDir(), "mine");
        // An InternetShortcut file; its file name, extension included, becomes the title.
        write(new File(dir, "Alpha.url"), "[InternetShortcut]\nURL=http://alpha.example/\n");
        write(new File(dir, "Work/Beta.url"), "[InternetShortcut]\nURL=http://beta.example/\n");
        // One line is a link and one is not; only the link becomes a bookmark, with the line as
        // both title and href.
        write(new File(dir, "links.txt"), "www.gamma.example\nno link here\n");
        // A Netscape bookmark file; the anchor text becomes the title.
        write(new File(dir, "page.html"), "<!DOCTYPE NETSCAPE-Bookmark-file-1>\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\n"
                + "<TITLE>Bookmarks</TITLE>\n<DL><P>\n<DT><A HREF=\"http://delta.example/\">Delta</A>\n</DL><P>");
        View screen = openImportExport();
        screen.findViewById(R.id.import_).performClick();
        FragmentActivity importScreen = additional(main);
        ListView files = importScreen.findViewById(R.id.list_sdcard_content);
        // The folder "mine" is the first storage entry, and clicking position 0 selects it for
        // import.
        assertEquals("mine", ((File) files.getAdapter().getItem(0)).getName());
        files.performItemClick(null, 0, 0);
        importScreen.findViewById(R.id.button_import).performClick();
        confirm();
        waitFor(importScreen::isFinishing);

        List<String> rows = tree();
        assertTrue(rows.toString(), rows.contains("Alpha.url|http://alpha.example/"));
        assertTrue(rows.toString(), rows.contains("Work/Beta.url|http://beta.example/"));
        assertTrue(rows.toString(), rows.contains("www.gamma.example|www.gamma.example"));
        assertTrue(rows.toString(), rows.contains("Delta|http://delta.example/"));
        // The starting tree plus five imported rows: Alpha.url, the Work folder, Beta.url, the
        // gamma line and Delta; neither the line without a link nor the chosen "mine" folder adds
        // a row.
        assertEquals(13, rows.size());
    }

    @Test
    public void importRefusesTooBigFilesUnmarkedHtmlAndRetitlesKnownLinks() throws Exception {
        File dir = new File(exportDir(), "rules");
        StringBuilder big = new StringBuilder();
        // Appends until the text passes 2 * 1024 * 1024 = 2,097,152 characters, one ASCII byte
        // each, so the file is just over 2 MiB.
        while (big.length() <= 2 * 1024 * 1024) {
            big.append("www.big.example/page\n");
        }
        write(new File(dir, "big.txt"), big.toString());
        // HTML without the Netscape bookmark header, which must import nothing.
        write(new File(dir, "plain.html"), "<html><head><title>x</title></head><body><a href=\"http://plain.example/\">P</a></body></html>");
        // Same URL as the Wikipedia bookmark the app starts with, so the import renames that
        // bookmark to "Wiki" instead of adding a second one.
        write(new File(dir, "Wiki.url"), "URL=https://www.wikipedia.org\n");
        View screen = openImportExport();
        screen.findViewById(R.id.import_).performClick();
        FragmentActivity importScreen = additional(main);
        ((ListView) importScreen.findViewById(R.id.list_sdcard_content)).performItemClick(null, 0, 0);
        List<String> before = tree();
        importScreen.findViewById(R.id.button_import).performClick();
        confirm();
        waitFor(importScreen::isFinishing);

        assertTrue(ShadowToast.showedToast(importScreen.getString(R.string.toast_big_file_import_error)));
        List<String> after = tree();
        // With the Wikipedia row removed in its old and new form, the lists are equal only if
        // big.txt and plain.html added nothing and Wiki.url added no new row.
        before.remove("Wikipedia|https://www.wikipedia.org");
        after.remove("Wiki|https://www.wikipedia.org");
        assertEquals(before, after);
    }

    /** Starts the import shown and rotates its screen while the import waits for the database. */
    private static void importThroughRotation(ActivityController<AdditionalActivity> importScreen) throws Exception {
        // The held database keeps the import pending while the screen is recreated, as a rotation
        // does.
        SQLiteDatabase db = holdDatabase();
        importScreen.get().findViewById(R.id.button_import).performClick();
        confirm();
        importScreen.recreate();
        db.endTransaction();
        // The completion toast must still appear after the screen that started the import was
        // replaced.
        toast(R.string.import_complited);
    }

    // An import still running when the screen is rotated ends as it would have
    @Test
    public void importOutlivesRotation() throws Exception {
        write(new File(exportDir(), "mine/Alpha.url"), "URL=http://alpha.example/\n");
        openImportExport().findViewById(R.id.import_).performClick();
        // A controller, unlike additional(main), lets importThroughRotation recreate the import
        // screen.
        ActivityController<AdditionalActivity> importScreen = Robolectric.buildActivity(AdditionalActivity.class, waitStarted(main)).setup();
        ((ListView) importScreen.get().findViewById(R.id.list_sdcard_content)).performItemClick(null, 0, 0);
        importThroughRotation(importScreen);
        assertTrue(tree().toString(), tree().contains("Alpha.url|http://alpha.example/"));
    }

    // With the storage not mounted the import screen outlives a rotation, and an import there finds nothing
    @Test
    public void importWithoutStorageOutlivesRotation() throws Exception {
        View screen = openImportExport();
        // Unmounted after the module opened but before the import screen starts, so only that
        // screen finds no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        screen.findViewById(R.id.import_).performClick();
        // Recreated at once to check the screen survives a rotation with no storage.
        ActivityController<AdditionalActivity> importScreen = Robolectric.buildActivity(AdditionalActivity.class, waitStarted(main)).setup().recreate();
        List<String> before = tree();
        // Importing with nothing to choose must end the screen and leave the tree unchanged.
        importScreen.get().findViewById(R.id.button_import).performClick();
        confirm();
        waitFor(importScreen.get()::isFinishing);
        assertEquals(before, tree());
    }

    /** Presses import in the right pane and confirms. */
    private void importInPane() {
        main.findViewById(R.id.button_import).performClick();
        confirm();
    }

    // A second import in the right pane files the shown folder's items at the top level again
    @Test
    @Config(qualifiers = "large-land")
    public void secondImportInThePaneKeepsTopLevelItemsThere() throws Exception {
        File dir = new File(exportDir(), "mine");
        write(new File(dir, "Work/Beta.url"), "URL=http://beta.example/\n");
        openImportExport().findViewById(R.id.import_).performClick();
        // On a large landscape screen the file list opens in main's right pane instead of a new
        // activity, so the test polls main for it.
        waitFor(() -> main.findViewById(R.id.list_sdcard_content) != null);
        ((ListView) main.findViewById(R.id.list_sdcard_content)).performItemClick(null, 0, 0);
        importInPane();
        waitFor(() -> tree().contains("Work/Beta.url|http://beta.example/"));
        // Added to the already imported folder before a second import from the same pane.
        write(new File(dir, "Gamma.url"), "URL=http://gamma.example/\n");
        importInPane();
        // Waiting for any Gamma row and then checking the exact top-level row makes a misfiled
        // Gamma fail with the tree printed, not by timeout.
        waitFor(() -> tree().toString().contains("Gamma.url|"));
        assertTrue(tree().toString(), tree().contains("Gamma.url|http://gamma.example/"));
    }

    /** Opens the export screen through the given Import/Export button, ticks the folders and presses the export button. */
    private FragmentActivity export(View screen, int button, int exportButton, String... tickedFolders) throws Exception {
        screen.findViewById(button).performClick();
        FragmentActivity exportScreen = additional(main);
        // Opening the export screen must leave no progress dialog on main.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        ListFragment list = (ListFragment) exportScreen.getSupportFragmentManager().findFragmentById(R.id.aditional_contener);
        // Waits until the list shows every stored folder, so any named folder can be found and
        // ticked.
        waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() == BookmarkItemEDao.getAllFolders().getCount());
        ListAdapter folders = list.getListAdapter();
        View row = null;
        for (int i = 0; i < folders.getCount(); i++) {
            Cursor c = (Cursor) folders.getItem(i);
            // Scrolled through one row view, recycled from folder to folder; each tick's flip ends first
            row = folders.getView(i, row, list.getListView());
            // Folders are matched by title; a title with no folder is never ticked and fails
            // nothing here.
            if (Arrays.asList(tickedFolders).contains(c.getString(c.getColumnIndexOrThrow("title")))) {
                row.findViewById(R.id.item_layout).performClick();
                flip();
            }
        }
        // The export-selected button turns on once a tick registers; with nothing ticked the wait
        // passes at once.
        waitFor(() -> tickedFolders.length == 0 || exportScreen.findViewById(R.id.button_export_selected).isEnabled());
        exportScreen.findViewById(exportButton).performClick();
        return exportScreen;
    }

    /**
     * Opens the module itself and waits for the export screen to finish, for tests that only
     * inspect the written files.
     */
    private FragmentActivity export(int button, int exportButton, String... tickedFolders) throws Exception {
        FragmentActivity exportScreen = export(openImportExport(), button, exportButton, tickedFolders);
        waitFor(exportScreen::isFinishing);
        return exportScreen;
    }

    /** Moves the older News folder and Wikipedia bookmark into a newer folder, as copy and move do. */
    private static void moveIntoNewerFolder() throws Exception {
        BookmarkItemE newer = new BookmarkItemE("Newer", BookmarkItemType.FOLDER, 0L, "" + R.drawable.folder_blue);
        BookmarkItemEDao.addFolder(newer);
        // Both move into Newer in one call, though Newer was added after them, so exports must
        // nest older items under a later folder.
        BMController.move(newer.getId(), new HashSet<>(Arrays.asList(item("News").getId(), item("Wikipedia").getId())));
    }

    @Test
    public void exportWritesUrlFilesInFoldersAfterMoves() throws Exception {
        moveIntoNewerFolder();
        export(R.id.export_url, R.id.button_export_all);
        // One new export folder is expected under exportDir().
        File out = only(exportDir());
        assertTrue(new File(out, "Newer/Wikipedia.url").exists());
        // News keeps its two bookmarks, now under Newer.
        assertEquals(2, new File(out, "Newer/News").list().length);
        String[] apps = new File(out, "Apps").list();
        assertEquals(3, apps.length);
        String content = new String(Files.readAllBytes(new File(out, "Apps/" + apps[0]).toPath()));
        // The whole file must be exactly the InternetShortcut header and one URL= line, each
        // ending in a newline.
        assertTrue(content, content.matches("(?s)\\[InternetShortcut\\]\nURL=http\\S+\n"));
    }

    @Test
    public void exportOfTickedFoldersWritesOnlyThem() throws Exception {
        export(R.id.export_url, R.id.button_export_selected, "Apps");
        File out = only(exportDir());
        // Only the ticked Apps folder is written, with its three bookmarks.
        assertEquals("Apps", only(out).getName());
        assertEquals(3, new File(out, "Apps").list().length);
    }

    @Test
    public void exportHtmlWritesOneEscapedBookmarkFile() throws Exception {
        // Title and URL hold every character HTML escaping must change.
        BookmarkItemEDao.addBookmark(new BookmarkItemE("A <b> & \"c\"", "http://x.example/?a=1&b=2", BookmarkItemType.BOOKMARK, 0L, "0", true));
        export(R.id.export_html, R.id.button_export_all);
        File html = new File(only(exportDir()), "BMExport.html");
        String content = new String(Files.readAllBytes(html.toPath()));
        assertTrue(content, content.startsWith("<!DOCTYPE NETSCAPE-Bookmark-file-1>"));
        assertTrue(content, content.contains("<DT><A HREF=\"http://x.example/?a=1&amp;b=2\">A &lt;b&gt; &amp; &quot;c&quot;</A>"));
        // split leaves one more piece than there are separators, e.g. "x<DT>y<DT>z" gives three
        // pieces for two tags, so seven pieces minus one counts the DT entries.
        assertEquals(7, content.split("<DT>").length - 1);
    }

    /** The Android browser's bookmarks: a provider under the authority the app reads and writes. */
    public static class BrowserProvider extends ContentProvider {
        /**
         * Static, so the rows persist across browserHas(), the app's inserts and the test's
         * checks; browserHas() clears them before refilling.
         */
        static final List<ContentValues> rows = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert is kept as given, so tests can read back exactly what the app sent.
            rows.add(values);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Each row yields only the first two requested columns, in the order requested;
            // selection, arguments and sort order are ignored.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                cursor.addRow(new Object[]{row.get(projection[0]), row.get(projection[1])});
            }
            return cursor;
        }
    }

    private static void browserHas(String... titleAndUrl) {
        BrowserProvider.rows.clear();
        // Arguments come as title and URL pairs; a null URL gives a browser entry without a link.
        for (int i = 0; i < titleAndUrl.length; i += 2) {
            ContentValues row = new ContentValues();
            row.put("title", titleAndUrl[i]);
            row.put("url", titleAndUrl[i + 1]);
            BrowserProvider.rows.add(row);
        }
        // Registered under the "browser" authority after the rows are filled.
        Robolectric.setupContentProvider(BrowserProvider.class, "browser");
    }

    @Test
    public void exportToAndroidBookmarksWritesEveryBookmark() throws Exception {
        // No arguments leaves the browser list empty, so every counted row comes from the export.
        browserHas();
        export(R.id.export_android_bookmarks, R.id.button_export_all);
        // Six rows arrive from the export, the first with bookmark set to 1.
        assertEquals(6, BrowserProvider.rows.size());
        assertEquals(1, (int) BrowserProvider.rows.get(0).getAsInteger("bookmark"));
    }

    @Test
    public void androidBookmarksImportIntoTheirFolderOnce() throws Exception {
        // The entry with a null URL must never be imported.
        browserHas("Site", "http://site.example/", "No url", null);
        View screen = openImportExport();
        // After the first pass Other is added to the browser list, so the second pass expects
        // Other while Site, already imported, must not come in twice.
        for (String last : new String[]{"Site", "Other"}) {
            screen.findViewById(R.id.import_android_bookmarks).performClick();
            press(dialog(main, "android_bookmarks_import_dialog"), AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> tree().contains("Android bookmarks/" + last + "|http://" + last.toLowerCase() + ".example/"));
            browserHas("Site", "http://site.example/", "No url", null, "Other", "http://other.example/");
        }
        // The starting tree plus the Android bookmarks folder, Site and Other, each once.
        assertEquals(11, tree().size());
    }

    private void importAndroidBookmarks() throws Exception {
        drawer(main, ModuleType.IMPORT_EXPORT);
        main.findViewById(R.id.import_android_bookmarks).performClick();
        press(dialog(main, "android_bookmarks_import_dialog"), AlertDialog.BUTTON_POSITIVE);
        // Returns once Site sits inside the Android bookmarks folder.
        waitFor(() -> tree().contains("Android bookmarks/Site|http://site.example/"));
    }

    /** Restores on the Import/Export screen, then goes back to the bookmarks list. */
    private void restoreThenBookmarks() throws Exception {
        drawer(main, ModuleType.IMPORT_EXPORT);
        // Clears toasts so restore_completed from an earlier restore cannot end the wait early.
        ShadowToast.reset();
        main.findViewById(R.id.restore).performClick();
        toast(R.string.restore_completed);
        drawer(main, ModuleType.BOOKMARKS);
    }

    // A cancelled delete, Back, a restore and the import after it keep no stale state
    @Test
    public void bookmarksListKeepsNoStaleState() throws Exception {
        // Added before the backup, so News holds Sub after every restore.
        BookmarkItemEDao.addFolder(new BookmarkItemE("Sub", BookmarkItemType.FOLDER, item("News").getId(), "" + R.drawable.folder_blue));
        browserHas("Site", "http://site.example/");
        List<String> backup = tree();
        openImportExport().findViewById(R.id.backup).performClick();
        toast(R.string.backup_completed);
        importAndroidBookmarks();
        // The restore drops the Android bookmarks folder imported after the backup.
        restoreThenBookmarks();
        shows(main, "Apps", "News", "Wikipedia");
        // Neither the import nor the restore showed the error toast.
        assertFalse(ShadowToast.showedToast(str(R.string.error_message)));
        importAndroidBookmarks();
        drawer(main, ModuleType.BOOKMARKS);
        ListView lv = shows(main, "Android bookmarks", "Apps", "News", "Wikipedia");
        // Long-press menu item 2 then cancel keeps Wikipedia; the same item confirmed on Apps
        // removes it.
        longPress(lv, "Wikipedia", 2);
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
        longPress(lv, "Apps", 2);
        confirm();
        row(shows(main, "Android bookmarks", "News", "Wikipedia"), "News").performClick();
        row(shows(main, "Sub", "BBC News", "Reuters"), "Sub").performClick();
        // Sub is empty.
        shows(main);
        main.onBackPressed();
        shows(main, "Sub", "BBC News", "Reuters");
        // Back from Sub returns to News with its back button still naming News.
        assertEquals("Back to News", ((TextView) main.findViewById(R.id.previous_button)).getText().toString());
        main.onBackPressed();
        lv = shows(main, "Android bookmarks", "News", "Wikipedia");
        // At the top level the action layout stays hidden.
        assertEquals(View.GONE, main.findViewById(R.id.action_layout).getVisibility());
        row(lv, "Android bookmarks").performClick();
        shows(main, "Site");
        // Restoring while inside the Android bookmarks folder brings the list back to the restored
        // top level with the action layout hidden.
        restoreThenBookmarks();
        shows(main, "Apps", "News", "Wikipedia");
        assertEquals(View.GONE, main.findViewById(R.id.action_layout).getVisibility());
        importAndroidBookmarks();
        drawer(main, ModuleType.BOOKMARKS);
        // A restore from the bookmarks menu must bring back exactly the backed-up tree.
        shadowOf(main).clickMenuItem(R.id.restore);
        waitFor(() -> backup.equals(tree()));
        shows(main, "Apps", "News", "Wikipedia");
        // A last import checks the Android import still works after the menu restore.
        importAndroidBookmarks();
    }

    private static File drive() {
        // Drive exports are expected in, and Drive imports are read from, this folder under the
        // app's files directory.
        return new File(ctx().getFilesDir(), "google-drive/Bookmark Manager");
    }

    @Test
    public void driveExportThenImportCarriesTheBookmarksOver() throws Exception {
        View screen = openImportExport();
        moveIntoNewerFolder();
        List<String> before = tree();
        waitFor(export(screen, R.id.export_google_drive, R.id.button_export_all)::isFinishing);
        File out = only(drive());
        // The Newer/News nesting made by moveIntoNewerFolder survives the export.
        assertEquals(2, new File(out, "Newer/News").list().length);

        // Emptying the database makes the import the only source of the compared tree.
        BookmarkItemEDao.deleteAllItems();
        screen.findViewById(R.id.import_google_drive).performClick();
        FragmentActivity importScreen = additional(main);
        ListView list = importScreen.findViewById(R.id.list_sdcard_content);
        // The Drive list first shows one entry, the export folder.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Inside it are two entries, Newer and Apps, and the import button turns on.
        waitFor(() -> importScreen.findViewById(R.id.button_import).isEnabled() && list.getAdapter().getCount() == 2);
        importScreen.findViewById(R.id.button_import).performClick();
        confirm();
        waitFor(importScreen::isFinishing);
        // The imported tree must equal the exported one with no row for the export folder itself;
        // the next check rules out two empty trees.
        assertEquals(before, tree());
        assertFalse(tree().isEmpty());
    }

    // A Drive import still running when the screen is rotated ends as it would have
    @Test
    public void driveImportOutlivesRotation() throws Exception {
        // Only a URL= line; the title expected below is the file name without ".url", unlike the
        // storage import, which keeps the extension.
        write(new File(drive(), "Mine/A.url"), "URL=http://a.example/\n");
        openImportExport().findViewById(R.id.import_google_drive).performClick();
        ActivityController<AdditionalActivity> importScreen = Robolectric.buildActivity(AdditionalActivity.class, waitStarted(main)).setup();
        ListView list = importScreen.get().findViewById(R.id.list_sdcard_content);
        // The list first shows only Mine.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Inside Mine, A.url is the only entry.
        waitFor(() -> importScreen.get().findViewById(R.id.button_import).isEnabled() && list.getAdapter().getCount() == 1);
        importThroughRotation(importScreen);
        assertTrue(tree().toString(), tree().contains("A|http://a.example/"));
    }

    // Browsing and importing go on past entries that Drive can't list or open, and a
    // second import in the right pane files the shown folder's items at the top level again
    @Test
    @Config(qualifiers = "large-land")
    public void driveImportGoesOnPastEntriesThatFail() throws Exception {
        File mine = new File(drive(), "Mine");
        write(new File(mine, "A.url"), "[InternetShortcut]\nURL=http://a.example/\n");
        write(new File(mine, "notes.txt"), "shown as a folder, which can't be listed\n");
        new File(mine, "Saved.URLs").mkdirs(); // shown as a file, which can't be opened
        openImportExport().findViewById(R.id.import_google_drive).performClick();
        waitFor(() -> main.findViewById(R.id.list_sdcard_content) != null);
        ListView list = main.findViewById(R.id.list_sdcard_content);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        // Mine lists three entries: A.url, notes.txt and Saved.URLs.
        waitFor(() -> list.getAdapter().getCount() == 3);
        list.performItemClick(null, 2, 2);
        // Both the error toast and the dismissed progress dialog are needed before going on.
        waitFor(() -> "Problem while retrieving files".equals(ShadowToast.getTextOfLatestToast())
                && main.getSupportFragmentManager().findFragmentByTag("progressDialog") == null);
        // The header goes back to Mine, which must still list its three entries.
        main.findViewById(R.id.header).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // The import goes on past the entries that fail and brings in A.
        importInPane();
        waitFor(() -> tree().contains("A|http://a.example/"));
        // Added after the first import, as in the storage-pane test, to check the second import
        // files C at the top level.
        write(new File(mine, "C.url"), "URL=http://c.example/\n");
        importInPane();
        waitFor(() -> tree().toString().contains("C|"));
        assertTrue(tree().toString(), tree().contains("C|http://c.example/"));
    }

    @Test
    public void driveExportOfTickedFoldersWritesThemAllAtTopLevel() throws Exception {
        View screen = openImportExport();
        // Holds no bookmarks, for the no-bookmarks case below.
        BookmarkItemEDao.addFolder(new BookmarkItemE("Empty", BookmarkItemType.FOLDER, 0L, "" + R.drawable.folder_blue));
        screen.findViewById(R.id.import_google_drive).performClick();
        assertNotNull(additional(main).findViewById(R.id.list_sdcard_content));
        // Opening the Drive import screen must leave no progress dialog on main.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("progressDialog"));
        // News and Apps are ticked; both land at the top of the export folder with their two and
        // three bookmarks.
        waitFor(export(screen, R.id.export_google_drive, R.id.button_export_selected, "News", "Apps")::isFinishing);
        File out = only(drive());
        assertEquals(2, new File(out, "News").list().length);
        assertEquals(3, new File(out, "Apps").list().length);
        // Ticking only the empty folder exports nothing and shows toast_no_bookmarks.
        export(screen, R.id.export_google_drive, R.id.button_export_selected, "Empty");
        toast(R.string.toast_no_bookmarks);
        // "Export all" with nothing stored gives the same toast and writes nothing
        BookmarkItemEDao.deleteAllItems();
        ShadowToast.reset();
        FragmentActivity exportScreen = export(screen, R.id.export_google_drive, R.id.button_export_all);
        toast(R.string.toast_no_bookmarks);
        waitFor(() -> exportScreen.getSupportFragmentManager().findFragmentByTag("progressDialog") == null);
        // Still exactly one folder under Drive, so neither failed export wrote anything.
        only(drive());
    }
}
