package com.elnovik.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A news cluster (one story) with its related items, stored once per selected topic tab.
 */
@DatabaseTable(tableName = "clusters")
public class Clusters implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A topic the cluster is filed under; the server sends it as a pair whose first part is the
     * topic name.
     */
    public static class FileUnder implements Serializable {

        private static final long serialVersionUID = 1L;

        String _1;

        public FileUnder() {
        }

        public String get_1() {
            return _1;
        }
    }

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(index = true)
    public long clusterID;

    @DatabaseField
    public String topicName;

    // The tab the cluster was fetched for, so each tab reads back its own rows
    @DatabaseField
    public String selectedTopicName;

    @DatabaseField
    public boolean isClusterRead;

    @DatabaseField
    public boolean isReadLater;

    // Kept whole in one column, since blocked topics are matched against it in memory
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<FileUnder> filedUnder;

    // Items as the server sends them; rows read back from the database fill it from storedItems
    public List<RelatedItems> relatedItems;

    // transient keeps it out of Gson and Java serialization; ORMLite still fills it
    @ForeignCollectionField(eager = false)
    private transient ForeignCollection<RelatedItems> storedItems;

    public Clusters() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getClusterID() {
        return clusterID;
    }

    public void setSelectedTopicName(String selectedTopicName) {
        this.selectedTopicName = selectedTopicName;
    }

    public List<RelatedItems> getRelatedItems() {
        if (relatedItems == null && storedItems != null) {
            relatedItems = new ArrayList<>(storedItems);
        }
        return relatedItems;
    }

    public List<FileUnder> getFiledUnder() {
        return filedUnder;
    }
}
