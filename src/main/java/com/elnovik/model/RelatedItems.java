/*
 * Maps an item related to a cluster onto the ORMLite table `relateditems`, with title, link,
 * thumbnail, source, date, duration and flags. Fields marked `@DatabaseField` become columns,
 * while `clusterID`, `moreImageNames`, `isBlocked` and `photo` live only in memory.
 * `getMoreImageNames` takes names from the in-memory list, or failing that from the foreign
 * `Images` collection. `getPhoto` builds a `Photo` lazily from the largest image
 * `LargestImageFromCluster` finds and caches it.
 */
package com.elnovik.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.elnovik.utilities.LargestImageFromCluster;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@DatabaseTable(tableName = "relateditems")
public class RelatedItems implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An int kept apart from the persisted `clusters` reference and not mapped to a column.
     */
    private int clusterID;
    @DatabaseField
    public String uri;

    @DatabaseField
    public String thumbnailUrl;

    public List<String> moreImageNames;

    @DatabaseField
    public String associatedSource;

    @DatabaseField
    public long itemID;

    @DatabaseField
    public String title;

    @DatabaseField
    public String previewText;

    @DatabaseField
    public long publicationDate;

    @DatabaseField
    public int durationSeconds;

    /**
     * With `foreignAutoRefresh`, ORMLite loads the referenced `Clusters` row whenever this row is
     * read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Clusters clusters;

    /**
     * The database assigns this id on insert.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public boolean isSourceRead;

    /**
     * ORMLite fills this with the `Images` rows whose foreign field refers to this item.
     */
    @ForeignCollectionField
    public ForeignCollection<Images> moreImages;

    @DatabaseField
    public boolean proprietaryContent;

    public boolean isBlocked;

    @DatabaseField
    private boolean isReadLater;

    public int getClusterID() {
        return clusterID;
    }

    public void setClusterID(int clusterID) {
        this.clusterID = clusterID;
    }

    public long getItemID() {
        return itemID;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public long getPublicationDate() {
        return publicationDate;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getAssociatedSource() {
        return associatedSource;
    }

    public String getPreviewText() {
        return previewText;
    }

    /**
     * The in-memory list takes precedence. Otherwise a new list is built on each call by iterating
     * the foreign collection, and when neither exists the result is null, not an empty list.
     */
    public List<String> getMoreImageNames() {
        if (moreImageNames != null) {
            return moreImageNames;
        }

        if (moreImages != null) {
            List<String> names = new ArrayList<String>();
            for (Iterator<Images> iterator = moreImages.iterator(); iterator.hasNext(); ) {
                Images img = iterator.next();
                names.add(img.getImage());
            }

            return names;
        }

        return null;
    }


    public int getDurationSeconds() {
        return durationSeconds;
    }

    public void setClusters(Clusters clusters) {
        this.clusters = clusters;
    }

    public Clusters getClusters() {
        return clusters;
    }

    public boolean isSourceRead() {
        return isSourceRead;
    }

    public void setSourceRead(boolean isSourceRead) {
        this.isSourceRead = isSourceRead;
    }

    public int getId() {
        return id;
    }

    /**
     * Any positive duration counts as video, and 0 or a negative value does not.
     */
    public boolean isVideo() {
        return getDurationSeconds() > 0;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Builds the photo only on first use; `updatePhoto` rebuilds it on every call.
     */
    public Photo getPhoto() {
        if (this.photo == null) {
            updatePhoto();
        }
        return this.photo;
    }

    /**
     * Replaces the cached photo with one made from the largest image's URL. Its type comes from
     * the duration and that image's width and height.
     */
    public void updatePhoto() {
        LargestImageFromCluster largestImageFromCluster = new LargestImageFromCluster();
        final LargestImageFromCluster.ImageDetails largestImageFromItem = largestImageFromCluster.getLargestImageFromItem(this);
        Photo photo = new Photo(largestImageFromItem.getImageUrl());
        photo.setType(getDurationSeconds(), largestImageFromItem.getWidth(), largestImageFromItem.getHeight());
        this.photo = photo;
    }

    /**
     * Not a column, so it is null again after loading until `getPhoto` or `updatePhoto` runs.
     */
    private Photo photo;

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setReadLater(boolean isReadLater) {
        this.isReadLater = isReadLater;
    }
}
