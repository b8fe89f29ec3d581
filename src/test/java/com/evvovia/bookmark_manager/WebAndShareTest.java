/*
 * Checks how a bookmark is opened from the main list and how links shared from other apps are
 * saved. Rows are picked by position after start; openInWebView follows a single tap into
 * AdditionalActivity until its description fragment is in place. Shares go through the private
 * share helper, which aims the intent at this app and puts the sender in the activity's referrer
 * by reflection. Each share's create dialog is then confirmed, and the database is checked through
 * item.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.support.v4.app.ListFragment;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.EditText;

import com.evvovia.bookmark_manager.activity.AdditionalActivity;
import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.activity.ShareLinkActivity;
import com.evvovia.bookmark_manager.component.base.BaseCursorAdapter;
import com.evvovia.bookmark_manager.fragment.MDescriptionFragment;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WebAndShareTest extends UiSteps {
    // A tap shows the page in the app's web view; a store link opens the store instead.
    @Test
    public void tapShowsPageInWebViewAndStoreLinkOpensStore() throws Exception {
        MainActivity a = start();
        // Position 2 of the top level must be the row whose url is R.string.bm_url, as the next
        // assertion requires.
        AdditionalActivity web = openInWebView(a, 2);
        assertEquals(str(R.string.bm_url), shadowOf(webView(web)).getLastLoadedUrl());
        ListFragment f = list(a);
        row(f, 0).performClick();
        // The wait ends once the folder_news title is gone from the adapter, meaning the list has
        // changed.
        waitFor(() -> !titles(f).contains(str(R.string.folder_news)));
        // The href is read from the new first row before that row is tapped.
        String href = ((BaseCursorAdapter) f.getListAdapter()).getItemHref(0);
        row(f, 0).performClick();
        Intent store = waitStarted(a);
        assertEquals("market://details?id=" + href.substring(href.indexOf("id=") + 3), store.getDataString());
    }

    // A double tap asks for a browser once and keeps it; long-press "browser" asks again.
    @Test
    public void doubleTapAsksForBrowserAndKeepsTheChoice() throws Exception {
        installBrowser();
        MainActivity a = start();
        String wiki = str(R.string.bm_title);
        row(list(a), 2).performClick();
        // The second tap comes within the double-tap timeout, so both count as one double tap.
        row(list(a), 2).performClick();
        pickBrowser(a);
        Intent open = waitStarted(a);
        assertEquals(new ComponentName(BROWSER, BROWSER + ".Main"), open.getComponent());
        assertEquals(str(R.string.bm_url), open.getDataString());
        // The choice is stored on the bookmark itself and read back by its title.
        assertEquals(BROWSER, item(wiki).getBrowser().getBrowserPackage());
        // Waiting past the double-tap timeout keeps the next two taps from pairing with the
        // earlier ones.
        Thread.sleep(ViewConfiguration.getDoubleTapTimeout() + 50);
        row(list(a), 2).performClick();
        row(list(a), 2).performClick();
        assertEquals(BROWSER, waitStarted(a).getComponent().getPackageName());
        // No chooser fragment exists, so the stored browser was used without asking.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("chooseItemDialog"));
        // The long press sits inside the wait so it is repeated until it returns true.
        waitFor(() -> row(list(a), 2).performLongClick());
        // The menu item at index 3 is clicked, counting from 0.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        pickBrowser(a);
        assertEquals(BROWSER, waitStarted(a).getComponent().getPackageName());
    }

    // The web view's side panel refreshes, stops, and adds the shown page as a bookmark.
    @Test
    public void webPanelRefreshesStopsAndAddsShownPage() throws Exception {
        // The shadow reports no active network for this test.
        shadowOf(ctx().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AdditionalActivity web = openInWebView(start(), 2);
        WebView wv = webView(web);
        // Calling the client's shouldOverrideUrlLoading drives a navigation to a second URL; the
        // assertions below show the view then holds it.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "https://example.org/other");
        // The panel is shown before its buttons are clicked.
        web.findViewById(R.id.button_show_panel).performClick();
        web.findViewById(R.id.refresh).performClick();
        // Exactly one reload, and the last loaded URL is still the one navigated to.
        assertEquals(1, shadowOf(wv).getReloadInvocations());
        assertEquals("https://example.org/other", shadowOf(wv).getLastLoadedUrl());
        web.findViewById(R.id.stop).performClick();
        web.findViewById(R.id.add).performClick();
        AlertDialog d = dialog(web, "createItemDialog");
        // The create dialog comes prefilled with the URL of the page being shown.
        assertEquals("https://example.org/other", ((EditText) d.findViewById(R.id.href)).getText().toString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        // The saved item is found with its URL as its title.
        waitFor(() -> item("https://example.org/other") != null);
        assertEquals(0L, (long) item("https://example.org/other").getParentID());
    }

    // A shared link is confirmed in a dialog, then saved in a folder named after the sender,
    // which Android names by the referrer, not by the intent's package (this app); with no known sender in "Shared links".
    @Test
    public void sharedLinkIsSavedInFolderNamedAfterSender() throws Exception {
        PackageInfo sender = new PackageInfo();
        sender.packageName = "com.example.pocketnotes";
        sender.applicationInfo = new ApplicationInfo();
        sender.applicationInfo.packageName = sender.packageName;
        sender.applicationInfo.nonLocalizedLabel = "Pocket Notes";
        // Installing the package gives it the label that the folder is expected to carry.
        shadowOf(ctx().getPackageManager()).installPackage(sender);
        // Each row holds the sender package, the expected folder name and the word used for path
        // and subject; a null sender expects the unknown folder.
        String[][] shares = {{sender.packageName, "Pocket Notes", "recipe"}, {null, str(R.string.unknown_folder), "news"}};
        for (String[] r : shares) {
            // The URL ends with a slash, and the later href check expects it without one.
            ShareLinkActivity s = share(Intent.ACTION_SEND, "text/plain", "https://example.org/" + r[2] + "/", r[2], r[0]);
            press(dialog(s, "createItemDialog"), AlertDialog.BUTTON_POSITIVE);
            // The activity finishes itself after the link is saved.
            waitFor(s::isFinishing);
            assertEquals(ctx().getString(R.string.url_added, r[1]), ShadowToast.getTextOfLatestToast());
            BookmarkItemE folder = item(r[1]);
            assertEquals(BookmarkItemType.FOLDER, folder.getType());
            assertEquals(0L, (long) folder.getParentID());
            assertEquals("https://example.org/" + r[2], item(r[2]).getHref());
            // The bookmark's parent is the folder named after the sender.
            assertEquals(folder.getId(), item(r[2]).getParentID());
        }
    }

    // Rule: the shared text must be one valid URL sent with ACTION_SEND and a type; long subjects are cut.
    @Test
    public void sharedTextIsParsedIntoLinkOrRejected() throws Exception {
        // Makes 200 x characters by replacing the NUL chars of a new array.
        String subject = new String(new char[200]).replace('\0', 'x');
        AlertDialog d = dialog(share(Intent.ACTION_SEND, "text/plain", "http://example.org/a/", subject, "com.example.none"), "createItemDialog");
        // Only the first 128 characters of the subject reach the name field.
        assertEquals(128, ((EditText) d.findViewById(R.id.name)).getText().length());
        // The trailing slash is dropped from the href.
        assertEquals("http://example.org/a", ((EditText) d.findViewById(R.id.href)).getText().toString());
        // The unknown-sender folder exists as a folder once the dialog opens; com.example.none is
        // not an installed package.
        assertEquals(BookmarkItemType.FOLDER, item(str(R.string.unknown_folder)).getType());
        // Cases in order: text around the URL, a URL without scheme, no MIME type, a VIEW action,
        // and no text at all.
        String[][] rejected = {{Intent.ACTION_SEND, "text/plain", "look at https://example.org"},
                {Intent.ACTION_SEND, "text/plain", "example.org"}, {Intent.ACTION_SEND, null, "https://example.org"},
                {Intent.ACTION_VIEW, "text/plain", "https://example.org"}, {Intent.ACTION_SEND, "text/plain", null}};
        for (String[] r : rejected) {
            // Clearing the toasts makes the check see only this case's toast.
            ShadowToast.reset();
            ShareLinkActivity s = share(r[0], r[1], r[2], "Title", null);
            waitFor(s::isFinishing);
            // The input text is the assertion message, naming the case that failed.
            assertEquals(r[2], str(R.string.invalid_url), ShadowToast.getTextOfLatestToast());
        }
    }

    /** Delivers the share as Android does to a share aimed at this app: its package on the intent, the sender as the activity's referrer. */
    private static ShareLinkActivity share(String action, String type, String text, String subject, String sender) {
        // The package is this app's own, so the sender can only come from the referrer.
        Intent i = new Intent(action).setType(type).setPackage(ctx().getPackageName())
                .putExtra(Intent.EXTRA_TEXT, text).putExtra(Intent.EXTRA_SUBJECT, subject);
        ActivityController<ShareLinkActivity> c = Robolectric.buildActivity(ShareLinkActivity.class, i);
        // Activity's private mReferrer is set before setup, so the share is already handled with
        // it during creation.
        ReflectionHelpers.setField(Activity.class, c.get(), "mReferrer", sender);
        return c.setup().get();
    }

    static AdditionalActivity openInWebView(MainActivity a, int pos) throws Exception {
        row(list(a), pos).performClick();
        AdditionalActivity web = additional(a);
        // The wait ends once the description fragment fills the additional activity's container.
        waitFor(() -> web.getSupportFragmentManager().findFragmentById(R.id.aditional_contener) instanceof MDescriptionFragment);
        return web;
    }

    private static void pickBrowser(MainActivity a) throws Exception {
        // Picks the first entry of the browser chooser.
        shadowOf(dialog(a, "chooseItemDialog")).clickOnItem(0);
    }
}
