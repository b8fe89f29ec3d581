/*
 * Provides static operations on the bookmark tree stored through BookmarkItemEDao, where each item
 * has a parent id and folders are parents of other items. Create and delete catch SQLException and
 * return false. Move, copy and restore let it propagate, and each walks a folder's children
 * recursively by parent id. The class also opens a bookmark in its chosen browser, adds a scheme
 * to bare URLs, and builds a calendar set to today's midnight.
 */
package com.evvovia.bookmark_manager.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evvovia.bookmark_manager.model.entry.BookmarkItemE;
import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.evvovia.bookmark_manager.persistence.dao.BookmarkItemEDao;
import com.evvovia.bookmark_manager.util.PrefUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class BMController {

	private BMController(){
	}

	/**
	 * Returns false only when the DAO throws SQLException.
	 */
	public static boolean createBookmark(BookmarkItemE bookmark){
        boolean success = true;
	    try {
		    BookmarkItemEDao.addBookmark(bookmark);
	    } catch (SQLException e) {
            success = false;
		    e.printStackTrace();
	    }
        return success;
    }

	public static boolean createFolder( final BookmarkItemE bookmark){
        boolean success = true;
	    try {
		    BookmarkItemEDao.addFolder(bookmark);
	    } catch (SQLException e) {
            success = false;
		    e.printStackTrace();
	    }
        return success;
    }

	/**
	 * Deletes the given items together with all their descendants. The Android-bookmarks
	 * preference is reset to -1 only if its id is among the directly given ids. On success the
	 * shared tick selection is cleared.
	 */
	public static boolean deleteCascade(Set<Long> forDelete, final Context context){
		try {
			BookmarkItemEDao.deleteAllItemsByID(getAllIds(forDelete));
			if (forDelete.contains(PrefUtil.getAndroidBookmarksFolderId(context))){
				PrefUtil.setAndroidBookmarksFolderId(context, -1L);
			}
			BMModel.getInstance().getTickItems().clear();
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Gathers descendants one level at a time until a level has no children. For example, {1} with
	 * children {2,3} and grandchild {4} gives {1,2,3,4}. The TreeSet drops duplicates, and the
	 * input set is never changed.
	 */
	public static Set<Long> getAllIds(Set<Long> ids) throws SQLException {
		Set<Long> result = new TreeSet<Long>();
		result.addAll(ids);
		Set<Long> childIds;

		childIds = BookmarkItemEDao.getAllIDByParentIDs(ids);
		if (childIds != null && childIds.size() > 0) {
			result.addAll(childIds);

			result.addAll(getAllIds(childIds));
		}
		return result;
	}

	/**
	 * Items whose parent already equals parentID are skipped along with their subtree. Every other
	 * item is re-parented and updated one at a time.
	 */
	public static boolean move(Long parentID, Set<Long> forMoveIDs) throws SQLException {
		List<BookmarkItemE> allForMoveItems = BookmarkItemEDao.getAllItemsByIDs(forMoveIDs);

		for (BookmarkItemE item : allForMoveItems) {
			if (!parentID.equals(item.getParentID())) {
				item.setParentID(parentID);
				BookmarkItemEDao.update(item);
				if (item.getType().equals(BookmarkItemType.FOLDER)) {
					List<Long> list = new ArrayList<Long>();
					list.add(item.getId());

					Set<Long> allForMoveIDs = BookmarkItemEDao.getAllIDByParentIDs(list);
					move(item.getId(), allForMoveIDs);
				}
			}
		}

		return true;
	}

	/**
	 * Each item is copied with update and inserted under parentID, and its title gets "copy of "
	 * only when it is copied into its own current parent, so "News" becomes "copy of News". A
	 * folder's children are copied under the new copy's id, which addStrictItem must set.
	 */
	public static boolean copy(Long parentID, Set<Long> forCopyIDs) throws SQLException {
		List<BookmarkItemE> allForCopyItems = BookmarkItemEDao.getAllItemsByIDs(forCopyIDs);

		for (BookmarkItemE item : allForCopyItems) {
			BookmarkItemE newItem = new BookmarkItemE();
			newItem.update(item);
			if (parentID.equals(item.getParentID())){
				newItem.setTitle("copy of " + item.getTitle());
			}
			newItem.setParentID(parentID);
			if (newItem.getType().equals(BookmarkItemType.BOOKMARK)){
				BookmarkItemEDao.addStrictItem(newItem);
			} else {
				BookmarkItemEDao.addStrictItem(newItem);
			}
			if (item.getType().equals(BookmarkItemType.FOLDER)) {
				List<Long> list = new ArrayList<Long>();
				list.add(item.getId());

				Set<Long> allForCopyIDs = BookmarkItemEDao.getAllIDByParentIDs(list);
				copy(newItem.getId(), allForCopyIDs);
			}

		}

		return true;
	}

	/**
	 * deletedItems maps an old parent id to its deleted children. The items under oldParentID are
	 * re-added under parentID, then each folder's own children are restored beneath it.
	 */
	public static boolean restore(Long parentID, Long oldParentID, TreeMap<Long, List<BookmarkItemE>> deletedItems) throws SQLException {
		// A parent with no entry in deletedItems restores nothing, and the method still returns
		// true.
		List<BookmarkItemE> allForRestoreItems = deletedItems.get(oldParentID);

        if(allForRestoreItems != null){
            for (BookmarkItemE item : allForRestoreItems) {
                if ( item.getType().equals( BookmarkItemType.BOOKMARK ) ) {
					item.setParentID(parentID);
                    BookmarkItemEDao.addBookmark(item);
                } else {
					item.setParentID(parentID);
					// The old id is kept because it is the key for the folder's children in
					// deletedItems. item.getId() after the insert is the new parent for them.
					Long oldId = item.getId();
					BookmarkItemEDao.addFolder(item);

                    if (deletedItems.containsKey(oldId)) {
                        restore(item.getId(), oldId, deletedItems);
                    }
                }
            }
        }

        return true;
    }

	/**
	 * The URL is given a scheme first, and the intent is pinned to the bookmark's browser package
	 * and activity.
	 */
	public static void openWithBrowser(Context context, BookmarkItemE bookmark) {
		String href = validateUrl(bookmark.getHref());
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( href ) );
		intent.setClassName( bookmark.getBrowser().getBrowserPackage(), bookmark.getBrowser().getBrowserAppName() );
		context.startActivity(intent);
	}

	public static String validateUrl(String href) {
        if (href != null && !href.startsWith("https://") && (!href.startsWith("http://"))) {
            href = "http://" + href;
        }
        return href;
    }

	/**
	 * Returns today at 00:00:00.000 in the default time zone and locale.
	 */
	public static Calendar getCalendar() {
		Calendar calendar = Calendar.getInstance();
		calendar.set( Calendar.HOUR_OF_DAY, 0 );
		calendar.set( Calendar.MINUTE, 0 );
		calendar.set( Calendar.SECOND, 0 );
		calendar.set( Calendar.MILLISECOND, 0 );

		return calendar;
	}
}
