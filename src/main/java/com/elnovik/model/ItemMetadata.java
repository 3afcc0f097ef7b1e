package com.elnovik.model;

import android.text.TextUtils;

import com.elnovik.locale.LocaleManager;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * What the user did with one item in one locale: read it, saved it to read later, voted a tag.
 */
@DatabaseTable(tableName = "itemmetadata")
public class ItemMetadata {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    public long itemId;

    @DatabaseField
    public long clusterID;

    @DatabaseField
    public String locale;

    @DatabaseField
    private boolean isRead;

    @DatabaseField
    private boolean isReadLater;

    @DatabaseField
    public String activeTag;

    public ItemMetadata() {
    }

    /**
     * A row of the current locale, as the adapter's lookups match rows by it.
     */
    public ItemMetadata(long clusterID, long itemId, boolean isRead, boolean isReadLater) {
        this.clusterID = clusterID;
        this.itemId = itemId;
        this.isRead = isRead;
        this.isReadLater = isReadLater;
        String lang = LocaleManager.getInstance().getCurrentLocale().getLang();
        this.locale = TextUtils.isEmpty(lang) ? "" : lang;
    }

    public long getClusterID() {
        return clusterID;
    }

    public long getItemId() {
        return itemId;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setReadLater(boolean isReadLater) {
        this.isReadLater = isReadLater;
    }

    public void setActiveTag(String activeTag) {
        this.activeTag = activeTag;
    }
}
