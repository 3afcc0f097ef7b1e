/*
 * Holds a tag with a name, count, color, item and cluster ids, a hex color and a cluster-bound
 * flag, and can be passed in a Parcel. Equality and hashing use the name alone, so same-named tags
 * for different items or counts collide in sets and maps. The copy constructor and the parcel
 * round trip carry all seven fields, and the parcel read order must match the write order.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {
    String name;
    int count;
    int color;
    long itemId;
    long clusterId;
    String hexColor;
    boolean clusterBound;

    public Tag(String name) {
        this.name = name;
    }

    public Tag(String name, int color) {
        this.name = name;
        this.color = color;
    }

    public Tag(String name, long itemId) {
        this.name = name;
        this.itemId = itemId;
    }

    /**
     * Copies all seven fields, `clusterId` and `hexColor` included, which the other constructors
     * leave at defaults.
     */
    public Tag(Tag tag) {
        this.name = tag.name;
        this.count = tag.count;
        this.color = tag.color;
        this.itemId = tag.itemId;
        this.clusterId = tag.clusterId;
        this.clusterBound = tag.clusterBound;
        this.hexColor = tag.hexColor;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        if(name == null) {
            return false;
        }

        if (o instanceof Tag && name.equals(((Tag)o).name)) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when the name is null, matching `equals`, which treats a
        // nameless tag as unequal to every other object.
        return name != null ? name.hashCode() : System.identityHashCode(this);
    }

    public long getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        // Produces "name , count , itemId", for example "news , 3 , 42". It needs a non-null name.
        return name.concat(" , ").concat("" + count).concat(" , ".concat("" + itemId));
    }

    public void setCount(int count){
        this.count = count;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public boolean isClusterBound() {
        return clusterBound;
    }

    public long getClusterId() {
        return clusterId;
    }

    public void setClusterId(long clusterId) {
        this.clusterId = clusterId;
    }

    public String getHexColor() {
        return hexColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeInt(color);
        dest.writeLong(itemId);
        dest.writeString(hexColor);
        dest.writeByte((byte) (clusterBound ? 1 : 0));
        dest.writeLong(clusterId);
    }

    protected Tag(Parcel in) {
        this.name = in.readString();
        this.count = in.readInt();
        this.color = in.readInt();
        this.itemId = in.readLong();
        this.hexColor = in.readString();
        this.clusterBound = in.readByte() != 0;
        clusterId = in.readLong();
    }

    public static final Creator<Tag> CREATOR = new Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };
}
