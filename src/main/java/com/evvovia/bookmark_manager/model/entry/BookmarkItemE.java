/*
 * ORMLite entity for one row of the bookmark table. A row is either a folder or a bookmark, told
 * apart by type and linked into a tree through parentID. The value constructors and update turn
 * single quotes in title and href into double quotes, while the plain setters store text as given.
 * An optional browser reference ties an item to a BrowserItemE row, and iconType records whether
 * image holds a drawable resource id as text.
 */
package com.evvovia.bookmark_manager.model.entry;

import com.evvovia.bookmark_manager.model.enums.BookmarkItemType;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = BookmarkItemE.TABLE_NAME)
public class BookmarkItemE implements Serializable {

    public static final String TABLE_NAME = "bookmarkItem";
    public static final String FIELD_ID = "_id";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_HREF = "href";
    public static final String FIELD_TYPE = "type";
    public static final String FIELD_PARENT_ID = "parentID";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_FAVORITE = "isFavorite";
    public static final String FIELD_VISITED_DATE = "visited_date";
    public static final String FIELD_BROWSER = "browser";
    public static final String ICON_TYPE = "icon_type";

    /**
     * Null until the row is inserted, because generatedId lets the database assign it.
     */
    @DatabaseField(columnName = FIELD_ID, generatedId = true)
    private Long id;

    @DatabaseField(columnName = FIELD_TITLE)
    private String title;

    @DatabaseField(columnName = FIELD_HREF)
    private String href;

    /**
     * ENUM_INTEGER stores the enum's ordinal, so reordering the BookmarkItemType constants changes
     * how saved rows are read back.
     */
    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.ENUM_INTEGER)
    private BookmarkItemType type;

    /**
     * Id of the containing folder. The Android import creates its folder with 0 here.
     */
    @DatabaseField(columnName = FIELD_PARENT_ID)
    private Long parentID;

    @DatabaseField(columnName = FIELD_IMAGE)
    private String image;

    /**
     * True when image is a drawable resource id. Only the six-argument constructor and update set
     * it, and the other constructors leave it false.
     */
    @DatabaseField(columnName = ICON_TYPE)
    private boolean iconType;

    @DatabaseField(columnName = FIELD_FAVORITE)
    private Boolean isFavorite = false;

    /**
     * DATE_STRING keeps the date as formatted text in the column rather than as a number.
     */
    @DatabaseField(columnName = FIELD_VISITED_DATE, dataType = DataType.DATE_STRING)
    private Date visitedDate;

    /**
     * Only the browser's id is stored in this column. foreignAutoRefresh makes ORMLite load the
     * full BrowserItemE each time a bookmark is read, costing an extra query per row.
     */
    @DatabaseField(columnName = FIELD_BROWSER, foreign = true, foreignAutoRefresh = true)
    private BrowserItemE browser;

    /**
     * Needed by ORMLite to build objects from query results.
     */
    public BookmarkItemE() {}

    public BookmarkItemE(final String title, final BookmarkItemType type, final Long parentID) {
        // title must not be null. For example, the title It's is stored as It"s.
        this.title = title.replaceAll("'", "\"");
        this.type = type;
        this.parentID = parentID;
    }

    public BookmarkItemE(final String title, final BookmarkItemType type, final Long parentID, final String imageId) {
        this.title = title.replaceAll("'", "\"");
        this.type = type;
        this.parentID = parentID;
        this.image = imageId;
    }

    public BookmarkItemE(final String title, final String href, final BookmarkItemType type, final Long parentID) {
        this.title = title.replaceAll("'", "\"");
        // href must also be non-null in this constructor, unlike in update.
        this.href = href.replaceAll("'", "\"");
        this.type = type;
        this.parentID = parentID;
    }

    public BookmarkItemE(final String title, final String href, final BookmarkItemType type, final Long parentID, final String imageId, final boolean isResource) {
        this.title = title.replaceAll("'", "\"");
        this.href = href.replaceAll("'", "\"");
        this.type = type;
        this.parentID = parentID;
        this.image = imageId;
        this.iconType = isResource;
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

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public BookmarkItemType getType() {
        return type;
    }

    public void setType(BookmarkItemType type) {
        this.type = type;
    }

    public Long getParentID() {
        return parentID;
    }

    public void setParentID(Long parentID) {
        this.parentID = parentID;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(Boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public BrowserItemE getBrowser() {
        return browser;
    }

    public void setBrowser(BrowserItemE browser) {
        this.browser = browser;
    }

    public Date getVisitedDate() {
        return visitedDate;
    }

    public void setVisitedDate(Date visitedDate) {
        this.visitedDate = visitedDate;
    }

    /**
     * Two items are equal when their titles and hrefs both match ignoring case. Id, type, folder
     * and image play no part.
     */
    @Override
    public boolean equals(Object o) {
        final BookmarkItemE item = (BookmarkItemE) o;
        return this.title.equalsIgnoreCase(item.getTitle())
                && this.href.equalsIgnoreCase(item.getHref());
    }

    /**
     * Copies every field including id, so the receiver takes on data's row identity. The title
     * must be non-null, but the href may be null, as it is for folders.
     */
    public void update(final BookmarkItemE data) {
        setId(data.getId());
        String newHref = data.getHref();
        String newName = data.getTitle().replaceAll("'", "\"");
        if (newHref != null) {
            newHref = newHref.replaceAll("'", "\"");
        }
        setTitle(newName);
        setHref(newHref);
        setType(data.getType());
        setParentID(data.getParentID());
        setImage(data.getImage());
        setIsFavorite(data.getIsFavorite());
        setBrowser(data.getBrowser());
        setVisitedDate(data.getVisitedDate());
        setIconType(data.isIconType());
    }

    public boolean isIconType() {
        return iconType;
    }

    public void setIconType(boolean iconType) {
        this.iconType = iconType;
    }
}
