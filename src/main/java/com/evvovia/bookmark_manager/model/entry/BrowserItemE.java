/*
 * ORMLite entity for one browser app, holding its title, icon bytes, package name, app name and an
 * active flag. Bookmarks point at a row through their browser column. The bookmarks collection
 * gives the reverse view, which ORMLite fills from those references.
 */
package com.evvovia.bookmark_manager.model.entry;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Collection;

@DatabaseTable(tableName = BrowserItemE.TABLE_NAME)
public class BrowserItemE implements Serializable {

    public static final String TABLE_NAME = "browserItem";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_BROWSER_PACKAGE = "browserPackage";
    public static final String FIELD_BROWSER_APP_NAME = "browserAppName";
    public static final String FIELD_IS_ACTIVE = "isActive";

    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_TITLE)
    private String title;

    /**
     * No columnName is given, so ORMLite names the column after the field. The icon is kept as raw
     * bytes in the row itself.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] imageBytes;

    @DatabaseField(columnName = FIELD_BROWSER_PACKAGE)
    private String browserPackage;

    @DatabaseField(columnName = FIELD_BROWSER_APP_NAME)
    private String browserAppName;

    /**
     * Defaults to false for rows built with the no-argument constructor, though the value
     * constructor can still set it to null.
     */
    @DatabaseField(columnName = FIELD_IS_ACTIVE)
    private Boolean isActive = false;

    /**
     * Lazy: ORMLite supplies a collection that queries the bookmark rows whose browser column
     * holds this id when it is iterated, not when the browser is loaded. It relies on
     * BookmarkItemE.browser as the matching foreign field.
     */
    @ForeignCollectionField(eager = false)
    private Collection<BookmarkItemE> bookmarks;

    public BrowserItemE() {}

    public BrowserItemE(final String title, final byte[] imageBytes, final String browserPackage, final String browserAppName, final Boolean isActive) {
        this.title = title;
        this.imageBytes = imageBytes;
        this.browserPackage = browserPackage;
        this.browserAppName = browserAppName;
        this.isActive = isActive;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public byte[] getImageBytes() {
        return imageBytes;
    }

    public void setImageBytes(byte[] imageBytes) {
        this.imageBytes = imageBytes;
    }

    public String getBrowserPackage() {
        return browserPackage;
    }

    public void setBrowserPackage(String browserPackage) {
        this.browserPackage = browserPackage;
    }

    public String getBrowserAppName() {
        return browserAppName;
    }

    public void setBrowserAppName(String browserAppName) {
        this.browserAppName = browserAppName;
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    public Collection<BookmarkItemE> getBookmarks() {
        return bookmarks;
    }

    public void setBookmarks(Collection<BookmarkItemE> bookmarks) {
        this.bookmarks = bookmarks;
    }

    /**
     * Copies only the descriptive fields, keeping id and the bookmarks collection, so the receiver
     * stays the same row. The icon array is shared by reference, not copied.
     */
    public void update(final BrowserItemE data) {
        setBrowserAppName(data.getBrowserAppName());
        setBrowserPackage(data.getBrowserPackage());
        setImageBytes(data.getImageBytes());
        setTitle(data.getTitle());
        setIsActive(data.getIsActive());
    }
}
