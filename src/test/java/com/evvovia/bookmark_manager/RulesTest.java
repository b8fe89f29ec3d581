/*
 * Checks the data rules of the bookmark store through BookmarkItemEDao and BMController. The rules
 * are: adding a bookmark or folder updates a matching row of the same type instead of inserting
 * one; a cascading delete removes a folder's whole subtree and resets state that pointed into it;
 * copy and move carry a subtree to another parent. The helpers folder, bookmark and under write
 * and read rows straight through the DAO. Each test builds its own tree on top of rows already
 * present, such as the seeded Wikipedia item, and compares counts against the starting size.
 */
package com.evvovia.bookmark_manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvovia.bookmark_manager.app.BMController;
import com.evvovia.bookmark_manager.app.BMModel;
import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RulesTest extends AppTest {
    /**
     * Stores a folder with image "1" under the given parent; the DAO call gives the entity its id,
     * which callers read back with getId.
     */
    private static BookmarkItemE folder(String title, long parent) throws Exception {
        BookmarkItemE f = new BookmarkItemE(title, BookmarkItemType.FOLDER, parent, "1");
        BookmarkItemEDao.addFolder(f);
        return f;
    }

    /**
     * The URL is the title plus ".example.org", so bookmarks with different titles never share a
     * URL.
     */
    private static BookmarkItemE bookmark(String title, long parent) throws Exception {
        BookmarkItemE b = new BookmarkItemE(title, title + ".example.org", BookmarkItemType.BOOKMARK, parent, "1", true);
        BookmarkItemEDao.addBookmark(b);
        return b;
    }

    /**
     * Returns only the direct children of one parent, so the copy test walks the tree one level at
     * a time.
     */
    private static List<BookmarkItemE> under(long parent) throws Exception {
        return BookmarkItemEDao.getAllItemsByParentIDs(Collections.singleton(parent));
    }

    // Rule: addBookmark/addFolder update a match in place (same id, false) and only match their own type
    @Test
    public void upsertsKeepTheRowAndSeparateTypes() throws Exception {
        // Six of the calls below return true and insert; the two that return false update a row,
        // so the count must grow by exactly six.
        int rows = BookmarkItemEDao.getAllItems().size();
        BookmarkItemE b = bookmark("Doc", 0L);
        // Same title, URL, type and parent as b but a different image, so addBookmark returns
        // false, copies b's id into again and overwrites the stored row, which the favorite flag
        // then shows.
        BookmarkItemE again = new BookmarkItemE("Doc", "Doc.example.org", BookmarkItemType.BOOKMARK, 0L, "2", true);
        again.setIsFavorite(true);
        assertFalse(BookmarkItemEDao.addBookmark(again));
        assertEquals(b.getId(), again.getId());
        assertTrue(BookmarkItemEDao.getItemByID(b.getId()).getIsFavorite());
        // A different URL under the same title and parent counts as a new bookmark.
        assertTrue(BookmarkItemEDao.addBookmark(new BookmarkItemE("Doc", "other.example.org", BookmarkItemType.BOOKMARK, 0L, "1", true)));
        BookmarkItemE f = folder("Box", 0L);
        BookmarkItemE box = new BookmarkItemE("Box", BookmarkItemType.FOLDER, 0L, "7");
        assertFalse(BookmarkItemEDao.addFolder(box));
        assertEquals(f.getId(), box.getId());
        assertEquals("7", BookmarkItemEDao.getItemByID(f.getId()).getImage());
        // The same folder title under another parent, here inside Box itself, is a new folder.
        assertTrue(BookmarkItemEDao.addFolder(new BookmarkItemE("Box", BookmarkItemType.FOLDER, f.getId(), "1")));
        // A folder named like the bookmark Doc, and on the next line a bookmark named like the
        // folder Box, both insert because a match is only sought within the same type.
        assertTrue(BookmarkItemEDao.addFolder(new BookmarkItemE("Doc", BookmarkItemType.FOLDER, 0L, "1")));
        assertTrue(BookmarkItemEDao.addBookmark(new BookmarkItemE("Box", "box.example.org", BookmarkItemType.BOOKMARK, 0L)));
        assertEquals(BookmarkItemType.FOLDER, BookmarkItemEDao.getItemByID(f.getId()).getType());
        assertEquals(rows + 6, BookmarkItemEDao.getAllItems().size());
    }

    // Rule: deleteCascade removes the whole subtree only, resets the Android-bookmarks folder id and the ticks
    @Test
    public void deleteCascadeRemovesDescendants() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        int rows = BookmarkItemEDao.getAllItems().size();
        BookmarkItemE top = folder("Top", 0L);
        BookmarkItemE mid = folder("Mid", top.getId());
        bookmark("Leaf", mid.getId());
        bookmark("Side", top.getId());
        // The preference and a tick both point at the root of the subtree about to be deleted, so
        // the delete must reset them.
        PrefUtil.setAndroidBookmarksFolderId(ctx, top.getId());
        BMModel.getInstance().getTickItems().put(top.getId(), true);
        BMController.deleteCascade(Collections.singleton(top.getId()), ctx);
        // Back to the starting count: all four new rows are gone and no earlier row was touched.
        assertEquals(rows, BookmarkItemEDao.getAllItems().size());
        assertNull(BookmarkItemEDao.getItemByTitle("Leaf"));
        assertEquals(-1L, PrefUtil.getAndroidBookmarksFolderId(ctx));
        assertTrue(BMModel.getInstance().getTickItems().isEmpty());
        // Second case: deleting an unrelated item must leave a preference that points at another
        // folder unchanged.
        BookmarkItemE other = folder("Other", 0L);
        PrefUtil.setAndroidBookmarksFolderId(ctx, other.getId());
        BMController.deleteCascade(Collections.singleton(BookmarkItemEDao.getItemByTitle("Wikipedia").getId()), ctx);
        assertEquals(other.getId().longValue(), PrefUtil.getAndroidBookmarksFolderId(ctx));
    }

    // Rule: copy duplicates a subtree (prefix only in the same parent); move re-parents it keeping ids
    @Test
    public void copyAndMoveSubtrees() throws Exception {
        BookmarkItemE top = folder("Top", 0L);
        BookmarkItemE mid = folder("Mid", top.getId());
        BookmarkItemE leaf = bookmark("Leaf", mid.getId());
        BookmarkItemE dest = folder("Dest", 0L);
        Set<Long> ids = Collections.singleton(top.getId());
        // Copying into another folder keeps every title unchanged, and the original Mid keeps its
        // single child.
        BMController.copy(dest.getId(), ids);
        BookmarkItemE topCopy = under(dest.getId()).get(0);
        assertEquals("Top", topCopy.getTitle());
        BookmarkItemE midCopy = under(topCopy.getId()).get(0);
        assertEquals("Mid", midCopy.getTitle());
        assertEquals("Leaf", under(midCopy.getId()).get(0).getTitle());
        assertEquals(1, under(leaf.getParentID()).size());
        // Copying into the root's own parent 0 prefixes only the copied root with "copy of "; its
        // child keeps the title Mid.
        BMController.copy(0L, ids);
        BookmarkItemE same = BookmarkItemEDao.getItemByTitle("copy of Top");
        assertEquals(0L, (long) same.getParentID());
        assertEquals("Mid", under(same.getId()).get(0).getTitle());
        // Move changes only the moved root's parent; descendants keep their ids and parents, and
        // dest now holds the earlier copy plus Top, hence two children.
        BMController.move(dest.getId(), ids);
        assertEquals(dest.getId(), BookmarkItemEDao.getItemByID(top.getId()).getParentID());
        assertEquals(top.getId(), BookmarkItemEDao.getItemByID(mid.getId()).getParentID());
        assertEquals(mid.getId(), BookmarkItemEDao.getItemByID(leaf.getId()).getParentID());
        assertEquals(2, under(dest.getId()).size());
    }
}
