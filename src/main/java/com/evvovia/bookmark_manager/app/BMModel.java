/*
 * Holds UI state shared across screens in a single process-wide object. This state covers the
 * current module types, drawer, action-mode and size flags, the search query, id-keyed tick
 * selections and lists of parent folder ids. The instance is created on the first getInstance,
 * which also starts in the BOOKMARKS module and creates the maps and lists. The current URL is
 * kept in SharedPreferences, not in a field, and every collection is handed out live, so callers
 * change the shared state directly.
 */
package com.evvovia.bookmark_manager.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvovia.bookmark_manager.activity.BaseActivity;
import com.evvovia.bookmark_manager.model.enums.AdditionalModuleType;
import com.evvovia.bookmark_manager.model.enums.ModuleType;

import java.util.HashMap;
import java.util.LinkedList;

public class BMModel {
    /**
     * getInstance is not synchronized. BMApplication.onCreate calls it first, on the main thread.
     */
    private static BMModel instance;

    private boolean isNeedUpdateFavorite = false;
    private boolean isDrawerOpen = false;
    private boolean isSizeChanging = false;
    private boolean isActionMode = false;
    private String currentHref;

    private ModuleType oldModuleType;
    private AdditionalModuleType currentAdditionalModuleType;
    private ModuleType currentModuleType;

    private BaseActivity currentActivity;
    /**
     * Keyed by item id. BMController.deleteCascade clears it after a successful delete.
     */
    private HashMap<Long, Boolean> tickItems;
    private HashMap<Long, Boolean> exportTickItems;
    private LinkedList<Long> bookmarksParentIDs;
    /**
     * Initialised at declaration, unlike the other lists, which are created in init.
     */
    private LinkedList<Long> bookmarksParenIdsForEdit = new LinkedList<Long>();
    private LinkedList<Long> foldersParentIDs;

    private String queryForSearch;
    private String customBookmarkUrlToAdd;

    public static BMModel getInstance(){
        if(instance == null){
            instance = new BMModel();
            instance.init();
        }
        return instance;
    }

    private BMModel(){
    }

    /**
     * The setters below can replace these collections, including with null, after init.
     */
    private void init(){
        setCurrentModuleType(ModuleType.BOOKMARKS);
        tickItems = new HashMap<Long, Boolean>();
        exportTickItems = new HashMap<Long, Boolean>();

        bookmarksParentIDs = new LinkedList<Long>();
        foldersParentIDs = new LinkedList<Long>();
    }

    /**
     * Reads key "last_url" from the "PREFS" file, which setCurrentHref writes, and returns "" if
     * it was never set.
     */
    public String getCurrentHref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        return prefs.getString("last_url", "");
    }

    public void setCurrentHref(String currentHref, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_url", currentHref);
        // commit writes synchronously on the calling thread, which during BMApplication.onCreate
        // is the main thread.
        editor.commit();
    }

    public ModuleType getOldModuleType() {
        return oldModuleType;
    }

    public void setOldModuleType(ModuleType oldModuleType) {
        this.oldModuleType = oldModuleType;
    }

    /**
     * Returns the live list, so changes made by callers are seen by every screen.
     */
    public LinkedList<Long> getBookmarksParentIDs() {
        return bookmarksParentIDs;
    }

    public void setBookmarksParentIDs(LinkedList<Long> bookmarksParentIDs) {
        this.bookmarksParentIDs = bookmarksParentIDs;
    }

    public ModuleType getCurrentModuleType() {
        return currentModuleType;
    }

    public void setCurrentModuleType(ModuleType currentModuleType) {
        this.currentModuleType = currentModuleType;
    }

    public boolean getIsDrawerOpen(){
        return isDrawerOpen;
    }

    public void setIsDrawerOpen(boolean isDrawerOpen){
        this.isDrawerOpen = isDrawerOpen;
    }

    public String getQueryForSearch() {
        return queryForSearch;
    }

    public void setQueryForSearch(String queryForSearch) {
        this.queryForSearch = queryForSearch;
    }

    public boolean isNeedUpdateFavorite() {
        return isNeedUpdateFavorite;
    }

    public void setNeedUpdateFavorite(boolean isNeedUpdateFavorite) {
        this.isNeedUpdateFavorite = isNeedUpdateFavorite;
    }

    public HashMap<Long, Boolean> getTickItems() {
        return tickItems;
    }

    public void setTickItems(HashMap<Long, Boolean> tickItems) {
        this.tickItems = tickItems;
    }

    public LinkedList<Long> getFoldersParentIDs() {
        return foldersParentIDs;
    }

    public void setFoldersParentIDs(LinkedList<Long> foldersParentIDs) {
        this.foldersParentIDs = foldersParentIDs;
    }

    public AdditionalModuleType getCurrentAdditionalModuleType() {
        return currentAdditionalModuleType;
    }

    public void setCurrentAdditionalModuleType(AdditionalModuleType currentAdditionalModuleType) {
        this.currentAdditionalModuleType = currentAdditionalModuleType;
    }

    /**
     * Holds whichever activity last set itself here; nothing in this class clears it.
     */
    public BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(BaseActivity currentActivity) {
        this.currentActivity = currentActivity;
    }

    public String getCustomBookmarkUrlToAdd() {
        return customBookmarkUrlToAdd;
    }

    public void setCustomBookmarkUrlToAdd(String customBookmarkUrlToAdd) {
        this.customBookmarkUrlToAdd = customBookmarkUrlToAdd;
    }

    public LinkedList<Long> getBookmarksParenIdsForEdit() {
        return bookmarksParenIdsForEdit;
    }

    public void setBookmarksParenIdsForEdit(LinkedList<Long> bookmarksParenIdsForEdit) {
        this.bookmarksParenIdsForEdit = bookmarksParenIdsForEdit;
    }

    public boolean isSizeChanging() {
        return isSizeChanging;
    }

    public void setSizeChanging(boolean isSizeChanging) {
        this.isSizeChanging = isSizeChanging;
    }

	public boolean isActionMode() {
		return isActionMode;
	}

	public void setActionMode( boolean isActionMode ) {
		this.isActionMode = isActionMode;
	}

	public HashMap<Long, Boolean> getExportTickItems() {
		return exportTickItems;
	}

	public void setExportTickItems(HashMap<Long, Boolean> exportTickItems) {
		this.exportTickItems = exportTickItems;
	}
}
