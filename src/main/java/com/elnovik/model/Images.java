package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One more image name of a related item, stored as a child row of that item.
 */
@DatabaseTable(tableName = "images")
public class Images implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String image;

    // Column "relatedItems_id"; the clean-up of the database deletes images by it
    @DatabaseField(foreign = true)
    private RelatedItems relatedItems;

    public Images() {
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setRelatedItem(RelatedItems relatedItem) {
        this.relatedItems = relatedItem;
    }
}
