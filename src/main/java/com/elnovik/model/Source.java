package com.elnovik.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A news source by name; a blocked one keeps its items out of the feed.
 */
@DatabaseTable(tableName = "Source")
public class Source {

    public static final int STATUS_DEFAULT = 0;
    public static final int STATUS_BLOCKED = 1;

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private int status;

    // For ORMLite
    Source() {
    }

    public Source(String name) {
        this.name = name;
    }

    public Source(String name, int status) {
        this.name = name;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
