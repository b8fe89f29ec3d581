/*
 * Robolectric tests of editing through the UI. They cover adding bookmarks and folders in the
 * create dialog, fetching a page title from local servers, editing and deleting by long press,
 * action mode and menu, copying and moving in AdditionalActivity, and toggling favourites. Each
 * test starts from the seeded root, ROOT, and checks both what the list shows and what
 * BookmarkItemEDao stores. The seed holds 8 items in all: Apps with 3 children, News with 2, and
 * Wikipedia. The counts below follow from that.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.fragment.MCopyOrMoveFragment;
import com.evvovia.bookmark_manager.fragment.MFavoritesFragment;
import com.evvovia.bookmark_manager.fragment.dialog.MCreateItemDialogFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;
import com.ixlaro.bookmarkmanager.lite.R;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class EditingTest extends UiSteps {
    /**
     * The sorted root: the two folders first, then the bookmark.
     */
    private static final String[] ROOT = {"Apps", "News", "Wikipedia"};

    // Add a bookmark from the menu: empty URL refused, empty name takes the URL, a duplicate warns
    @Test
    public void addBookmark() throws Exception {
        MainActivity a = start();
        shows(a, ROOT);
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        AlertDialog d = dialog(a, "createItemDialog");
        // With the address empty, a toast is shown and the dialog stays open.
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Please enter an address", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // With no name typed, the href becomes the title; the new bookmark sorts after Wikipedia
        // and lands at root, parent 0.
        text(d, R.id.href, "example.org/page");
        press(d, AlertDialog.BUTTON_POSITIVE);
        shows(a, "Apps", "News", "Wikipedia", "example.org/page");
        assertEquals("example.org/page", item("example.org/page").getHref());
        assertEquals(0L, (long) item("example.org/page").getParentID());
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        d = dialog(a, "createItemDialog");
        // Same title and href as the bookmark just added, so it counts as a duplicate: a toast is
        // shown and nothing is saved.
        text(d, R.id.name, "example.org/page");
        text(d, R.id.href, "example.org/page");
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "This item already exists".equals(ShadowToast.getTextOfLatestToast()));
        shows(a, "Apps", "News", "Wikipedia", "example.org/page");
        // 9 is the 8 seeded items plus the one bookmark added.
        assertEquals(9, BookmarkItemEDao.getAllItems().size());
    }

    // With a URL typed and no name, focusing the name fetches the page's title, over http and https
    @Test
    public void addBookmarkFetchesPageTitle() throws Exception {
        // The key store in the test resources serves both as the server's key and as the trusted
        // certificate.
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/tls.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // The previous default is kept so finally can restore it for other tests.
        SSLContext trusted = SSLContext.getDefault();
        // The test trusts the self-signed certificate of its local TLS server.
        SSLContext.setDefault(tls);
        // Port 0 lets the system pick a free loopback port, read back through getAddress.
        HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpServer[] servers = {HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0), secure};
        try {
            MainActivity a = start();
            shows(a, ROOT);
            for (HttpServer server : servers) {
                // Every path returns the same small page whose title is Local page.
                server.createContext("/", exchange -> {
                    byte[] page = "<html><head><title>Local page</title></head><body></body></html>".getBytes("UTF-8");
                    exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
                    exchange.sendResponseHeaders(200, page.length);
                    exchange.getResponseBody().write(page);
                    exchange.close();
                });
                server.start();
                shadowOf(a).clickMenuItem(R.id.add_bookmark);
                AlertDialog d = dialog(a, "createItemDialog");
                // The plain server is tried first and the secure one second, each with its own
                // scheme and port.
                String scheme = server == secure ? "https" : "http";
                text(d, R.id.href, scheme + "://127.0.0.1:" + server.getAddress().getPort() + "/");
                TextView name = d.findViewById(R.id.name);
                // Focus leaves href first, so focusing the name is a real focus change while the
                // name is still empty.
                d.findViewById(R.id.href).requestFocus();
                name.requestFocus();
                waitFor(() -> "Local page".equals(name.getText().toString()));
                // Cancel closes the dialog without saving, so the next server gets a fresh dialog.
                press(d, AlertDialog.BUTTON_NEGATIVE);
            }
        } finally {
            // Restored in finally so a failed assertion still leaves the JVM's TLS default and
            // ports as they were.
            SSLContext.setDefault(trusted);
            for (HttpServer server : servers) {
                server.stop(0);
            }
        }
    }

    // Add a folder with the icon chosen in the cover flow; an empty name is refused; a duplicate warns and saves nothing
    @Test
    public void addFolderWithIcon() throws Exception {
        MainActivity a = start();
        shows(a, ROOT);
        shadowOf(a).clickMenuItem(R.id.add_folder);
        AlertDialog d = dialog(a, "createItemDialog");
        press(d, AlertDialog.BUTTON_POSITIVE);
        // An empty name is refused with a toast, and the dialog stays open.
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        // News already exists at root, so this save must be rejected as a duplicate.
        text(d, R.id.name, "News");
        ((Gallery) d.findViewById(R.id.covers)).setSelection(2);
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "This item already exists".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(a).clickMenuItem(R.id.add_folder);
        d = dialog(a, "createItemDialog");
        text(d, R.id.name, "Work");
        ((Gallery) d.findViewById(R.id.covers)).setSelection(2);
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Folders sort by name before bookmarks, so Work falls between News and Wikipedia.
        shows(a, "Apps", "News", "Work", "Wikipedia");
        // Cover position 2 stores folder_red, and News keeps folder_blue, so the rejected
        // duplicate changed nothing.
        assertEquals(Integer.toString(R.drawable.folder_red), item("Work").getImage());
        assertEquals(Integer.toString(R.drawable.folder_blue), item("News").getImage());
    }

    // The add dialog, recreated after the process was killed, closes: its callback is gone
    @Test
    public void addDialogRecreatedAfterProcessDeathCloses() throws Exception {
        PrefUtil.setAppRunCounter(ctx(), 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        shows(c.get(), ROOT);
        shadowOf(c.get()).clickMenuItem(R.id.add_bookmark);
        dialog(c.get(), "createItemDialog");
        Bundle state = new Bundle();
        // The saved state still holds the open dialog fragment, which the new activity restores.
        c.pause().saveInstanceState(state).stop().destroy();
        // A new process starts with the dialog's static fields unset
        for (String field : new String[] {"okCallback", "type", "bookmarkToEdit"}) {
            // Nulled through reflection to match a fresh process, where static fields start unset.
            ReflectionHelpers.setStaticField(MCreateItemDialogFragment.class, field, null);
        }
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup(state).get();
        shows(a, ROOT);
        // With its callback gone, the restored dialog removes itself, so the tag lookup eventually
        // returns null.
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("createItemDialog") == null);
    }

    // Edit a bookmark and a folder through the long-press menu "change"
    @Test
    public void editThroughLongPress() throws Exception {
        MainActivity a = start();
        // IDs are taken before editing, so the checks below find the items even after their titles
        // change.
        long wiki = item("Wikipedia").getId();
        long news = item("News").getId();
        // In these tests the long-press menu index 0 is change, 1 is select and 2 is delete.
        longPress(shows(a, ROOT), "Wikipedia", 0);
        AlertDialog d = dialog(a, "createItemDialog");
        assertEquals("Wikipedia", ((android.widget.TextView) d.findViewById(R.id.name)).getText().toString());
        text(d, R.id.name, "Wiki");
        text(d, R.id.href, "wiki.example.org");
        press(d, AlertDialog.BUTTON_POSITIVE);
        longPress(shows(a, "Apps", "News", "Wiki"), "News", 0);
        d = dialog(a, "createItemDialog");
        text(d, R.id.name, "Press");
        ((Gallery) d.findViewById(R.id.covers)).setSelection(3);
        press(d, AlertDialog.BUTTON_POSITIVE);
        shows(a, "Apps", "Press", "Wiki");
        assertEquals("wiki.example.org", BookmarkItemEDao.getItemByID(wiki).getHref());
        assertEquals("Press", BookmarkItemEDao.getItemByID(news).getTitle());
        // Cover position 3 stores folder_orange.
        assertEquals(Integer.toString(R.drawable.folder_orange), BookmarkItemEDao.getItemByID(news).getImage());
        // Still 8 items, so editing updated the existing rows instead of adding new ones.
        assertEquals(8, BookmarkItemEDao.getAllItems().size());
    }

    // Delete by long-press, by action mode after "select", and "delete all", each confirmed, whole subtree
    @Test
    public void deleteThreeWays() throws Exception {
        MainActivity a = start();
        // Deleting News removes the folder and its 2 children: 8 becomes 5.
        longPress(shows(a, ROOT), "News", 2);
        confirm();
        ListView lv = shows(a, "Apps", "Wikipedia");
        assertEquals(5, BookmarkItemEDao.getAllItems().size());
        longPress(lv, "Wikipedia", 1);
        flip();
        // The delete button belongs to the action mode bar, so it is found from the window's decor
        // view, not the list.
        a.getWindow().getDecorView().findViewById(R.id.delete).performClick();
        confirm();
        shows(a, "Apps");
        // Deleting only Wikipedia leaves Apps and its 3 children: 4 items.
        assertEquals(4, BookmarkItemEDao.getAllItems().size());
        shadowOf(a).clickMenuItem(R.id.delete_all);
        confirm();
        shows(a);
        // Empty in the whole database, not just at root: delete all removes every subtree.
        waitFor(() -> BookmarkItemEDao.getAllItems().isEmpty());
    }

    // Tick by icon (kept over a pause), then copy into the same folder ("copy of ...") and move into a chosen folder
    @Test
    public void copyAndMoveTicked() throws Exception {
        // Added before the activity starts, so the target folder is part of the first root
        // listing.
        BookmarkItemEDao.addFolder(new BookmarkItemE("Target", BookmarkItemType.FOLDER, 0L, "" + R.drawable.folder_blue));
        PrefUtil.setAppRunCounter(RuntimeEnvironment.getApplication(), 1);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = main.get();
        tick(shows(a, "Apps", "News", "Target", "Wikipedia"), "Wikipedia");
        // Resuming with the action mode still open keeps the tick
        main.pause().resume();
        // Copy opens AdditionalActivity with the ticked item, covering MainActivity, which is then
        // paused and stopped.
        a.getWindow().getDecorView().findViewById(R.id.copy).performClick();
        main.pause().stop();
        AdditionalActivity c = additional(a);
        ListView lv = shows(c, R.id.aditional_contener, "Apps", "News", "Target", "Wikipedia");
        // Copying while AdditionalActivity shows the root puts the copy at root, named with the
        // copy-of prefix.
        c.findViewById(R.id.copy).performClick();
        lv = shows(c, R.id.aditional_contener, "Apps", "News", "Target", "Wikipedia", "copy of Wikipedia");
        assertEquals(0L, (long) item("copy of Wikipedia").getParentID());
        // Target is the third row, position 2; opening it shows an empty folder.
        lv.performItemClick(row(lv, "Target"), 2, 0);
        shows(c, R.id.aditional_contener);
        // Move acts on the still-ticked Wikipedia, placing it inside the open folder.
        c.findViewById(R.id.move).performClick();
        shows(c, R.id.aditional_contener, "Wikipedia");
        assertEquals(item("Target").getId(), item("Wikipedia").getParentID());
        c.onBackPressed();
        // Back in MainActivity, the root lists the copy but no longer the moved original.
        main.restart().start().resume();
        shows(a, "Apps", "News", "Target", "copy of Wikipedia");
    }

    // A copy still running when its screen is left ends without a crash
    @Test
    public void copyRunningWhenScreenIsLeft() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Any thread's uncaught exception is collected, so a crash in the copy worker fails the
        // assertion below instead of ending the run.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        MainActivity a = start();
        tick(shows(a, ROOT), "Wikipedia");
        a.getWindow().getDecorView().findViewById(R.id.copy).performClick();
        // AdditionalActivity is built from the intent MainActivity started.
        ActivityController<AdditionalActivity> c = Robolectric.buildActivity(AdditionalActivity.class, waitStarted(a)).setup();
        shows(c.get(), R.id.aditional_contener, ROOT);
        // The copy waits for the database, held here, until its screen is gone
        SQLiteDatabase db = holdDatabase();
        c.get().findViewById(R.id.copy).performClick();
        // The screen is destroyed while the copy is still blocked on the held database.
        c.pause().stop().destroy();
        // Ending the transaction lets the blocked copy go ahead.
        db.endTransaction();
        // Done when the copy is stored and no thread's stack contains MCopyOrMoveFragment, meaning
        // the worker has finished.
        waitFor(() -> item("copy of Wikipedia") != null && Thread.getAllStackTraces().values().stream()
                .noneMatch(stack -> Arrays.toString(stack).contains(MCopyOrMoveFragment.class.getName())));
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    // The star toggles a favourite; the Favorites module lists them and adds one from its menu
    @Test
    public void favorites() throws Exception {
        MainActivity a = start();
        // The star click stores the flag; the database is polled until it is set.
        row(shows(a, ROOT), "Wikipedia").findViewById(R.id.star).performClick();
        waitFor(() -> item("Wikipedia").getIsFavorite());
        ListView drawer = a.findViewById(R.id.left_drawer);
        // Drawer item 1 opens the Favorites module in the titles pane.
        drawer.performItemClick(drawer.getChildAt(1), 1, 1);
        shows(a, "Wikipedia");
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.titles) instanceof MFavoritesFragment);
        // Adding from the Favorites menu saves the new bookmark at root and already marks it as a
        // favourite.
        shadowOf(a).clickMenuItem(R.id.add_bookmark);
        AlertDialog d = dialog(a, "createItemDialog");
        text(d, R.id.name, "Fav");
        text(d, R.id.href, "fav.example.org");
        press(d, AlertDialog.BUTTON_POSITIVE);
        // Fav is listed after Wikipedia even though its title would sort first.
        ListView lv = shows(a, "Wikipedia", "Fav");
        assertTrue(item("Fav").getIsFavorite());
        assertEquals(0L, (long) item("Fav").getParentID());
        // A second tap on the star clears the favourite flag.
        row(lv, "Wikipedia").findViewById(R.id.star).performClick();
        waitFor(() -> !item("Wikipedia").getIsFavorite());
    }
}
