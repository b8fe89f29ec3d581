/*
 * Drives the app through the UiSteps helpers to check how visits reach the history modules and how
 * the action bar search narrows each module. The first test taps a bookmark, polls its stored
 * visit date, then follows it through the Today and History lists until the delete menu item
 * clears it. The search test stores three bookmarks whose titles and URLs overlap differently, so
 * each query separates title matches from URL matches. The boundary test writes visits on both
 * sides of each period edge through the DAO and reads every period back through period(), which
 * queries HistoryAdapterData with no screen involved.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;

import com.evvovia.bookmark_manager.activity.MainActivity;
import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.ModuleType;
import com.evvovia.bookmark_manager.model.other.HistoryAdapterData;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.ixlaro.bookmarkmanager.lite.R;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HistorySearchTest extends UiSteps {
    // A tap stamps the visit, Today and History list it, "clear history" empties them.
    @Test
    public void openedBookmarkShowsInHistoryUntilCleared() throws Exception {
        MainActivity a = start();
        String wiki = str(R.string.bm_title);
        row(list(a), 2).performClick();
        // Polling for the stored visit date lets the module switches below start only after the
        // tap has been recorded.
        waitFor(() -> item(wiki).getVisitedDate() != null);
        drawer(a, ModuleType.TODAY);
        waitTitles(list(a), wiki);
        drawer(a, ModuleType.HISTORY);
        waitRows(list(a), 1);
        shadowOf(a).clickMenuItem(R.id.delete);
        waitRows(list(a), 0);
        // Clearing history must also reset the item's visit date, not just empty the list.
        assertNull(item(wiki).getVisitedDate());
    }

    // The action bar search filters bookmarks, favorites and history by title or URL.
    @Test
    public void searchFiltersEachModuleByTitleOrUrl() throws Exception {
        MainActivity a = start();
        long news = item(str(R.string.folder_news)).getId();
        // Sits in the News folder with "tomato" only in its URL, so its showing up proves both URL
        // matching and that search reaches into folders.
        BookmarkItemE byUrl = bookmark("Garden notes", "https://plants.example.org/tomato", news);
        byUrl.setIsFavorite(true);
        byUrl.setVisitedDate(new Date());
        BookmarkItemEDao.update(byUrl);
        BookmarkItemE soup = bookmark("Tomato soup", "https://food.example.net/soup", 0);
        soup.setVisitedDate(new Date());
        BookmarkItemEDao.update(soup);
        // Matches neither "tomato" nor "garden", so it appears only in the "bread" search.
        BookmarkItemE other = bookmark("Bread crumbs", "https://food.example.net/bread", 0);
        other.setIsFavorite(true);
        other.setVisitedDate(new Date());
        BookmarkItemEDao.update(other);
        search(a, "tomato");
        waitTitles(list(a), "Garden notes", "Tomato soup");
        // An upper-case query still finds "Garden notes", so matching ignores case.
        search(a, "GARDEN");
        waitTitles(list(a), "Garden notes");
        drawer(a, ModuleType.FAVORITES);
        search(a, "bread");
        waitTitles(list(a), "Bread crumbs");
        drawer(a, ModuleType.HISTORY);
        search(a, "tomato");
        waitTitles(list(a), "Garden notes", "Tomato soup");
        search(a, "soup");
        waitTitles(list(a), "Tomato soup");
    }

    // Rule: each history period lists visits from its own date range, the bounds as computed.
    @Test
    public void historyPeriodsSplitVisitsAtTheirBoundaries() throws Exception {
        Calendar midnight = BMController.getCalendar();
        // Each row is a title, a day offset and a minute offset from today's start; {"yesterday
        // 23:59", 0, -1} lands one minute before today begins, so every period edge has a visit on
        // each side.
        Object[][] visits = {
                {"today 00:00", 0, 0}, {"today noon", 0, 720}, {"yesterday 00:00", -1, 0},
                {"yesterday 23:59", 0, -1}, {"day-1 23:59", -1, -1}, {"day-7 00:00", -7, 0},
                {"day-7 minus 1", -7, -1}, {"day-30 00:00", -30, 0}, {"day-30 minus 1", -30, -1}};
        for (Object[] v : visits) {
            Calendar c = (Calendar) midnight.clone();
            c.add(Calendar.DAY_OF_MONTH, (Integer) v[1]);
            c.add(Calendar.MINUTE, (Integer) v[2]);
            BookmarkItemE b = bookmark((String) v[0], "https://example.org/" + v[1] + v[2], 0);
            b.setVisitedDate(c.getTime());
            BookmarkItemEDao.update(b);
        }
        // Rows come back newest first, so noon precedes midnight.
        assertEquals(Arrays.asList("today noon", "today 00:00"), period(ModuleType.TODAY));
        assertEquals(Arrays.asList("yesterday 23:59", "yesterday 00:00"), period(ModuleType.YESTERDAY));
        // This week covers the start of day -7 up to, but not including, the start of yesterday.
        assertEquals(Arrays.asList("day-1 23:59", "day-7 00:00"), period(ModuleType.EARLIER_THIS_WEEK));
        assertEquals(Arrays.asList("day-7 minus 1", "day-30 00:00"), period(ModuleType.EARLIER_THIS_MONTH));
        assertEquals(Arrays.asList("day-30 minus 1"), period(ModuleType.OLDER));
        // History lists all nine visits regardless of period.
        assertEquals(9, period(ModuleType.HISTORY).size());
    }

    private static List<String> period(ModuleType type) throws Exception {
        List<String> out = new ArrayList<>();
        try (Cursor c = new HistoryAdapterData(type).getAllItems()) {
            while (c.moveToNext()) {
                out.add(c.getString(c.getColumnIndexOrThrow("title")));
            }
        }
        return out;
    }
}
