/*
 * Models a text post whose content is a full body plus a shorter preview text, with the body
 * preferred whenever it is non-empty. It is parcelled as base fields, id, body, preview, title,
 * the same order the Parcel constructor reads. copy can take its content from a post or a tip,
 * since both hold body and preview text the same way.
 */
package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SoapboxPost extends SoapboxEntry {

    public long postID;

    public String body;
    public String previewText;

    public String title;

    @Override
    public long getID() {
        return this.postID;
    }

    @Override
    public String getNamedType() {
        return "Post";
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getCommentType() {
        return 1;
    }

    @Override
    public int getType() {
        // Type 1 falls to the default branch of SoapboxApiHelper.namedTypeOf, which names it a
        // post.
        return 1;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.postID);
        parcel.writeString(this.body);
        parcel.writeString(previewText);
        parcel.writeString(this.title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SoapboxPost() {
    }

    protected SoapboxPost(Parcel in) {
        super(in);
        this.postID = in.readLong();
        this.body = in.readString();
        this.previewText = in.readString();
        this.title = in.readString();
    }

    public static final Parcelable.Creator<SoapboxPost> CREATOR = new Parcelable.Creator<SoapboxPost>() {
        @Override
        public SoapboxPost createFromParcel(Parcel parcel) {
            return new SoapboxPost(parcel);
        }

        @Override
        public SoapboxPost[] newArray(int size) {
            return new SoapboxPost[size];
        }
    };

    @Override
    public void extractImages() {
        // Images come from the body; only when the body is null or empty is the preview text
        // scanned instead.
        if (!TextUtils.isEmpty(body)) {
            extractImages(body);
        } else {
            extractImages(previewText);
        }
    }

    @Override
    public void copy(SoapboxEntry other) {
        super.copy(other);
        // Id and body come through the base getters, so they are set for any entry type, even when
        // previewText below stays unchanged.
        this.postID = other.getID();
        this.body = other.getBody();

        // previewText takes the other's body when there is one, otherwise its previewText. It
        // changes only when other is a post or a tip.
        if (other instanceof SoapboxPost) {
            if (!TextUtils.isEmpty(this.body)) {
                this.previewText = ((SoapboxPost) other).body;
            } else {
                this.previewText = ((SoapboxPost) other).previewText;
            }
        } else if (other instanceof SoapboxTip) {
            if (!TextUtils.isEmpty(this.body)) {
                this.previewText = ((SoapboxTip) other).body;
            } else {
                this.previewText = ((SoapboxTip) other).previewText;
            }
        }
    }

    @Override
    public String getBody() {
        return this.body;
    }

    public String getPreviewText() {
        // Returns the body when non-empty, else the stored preview: body "" with previewText "abc"
        // gives "abc".
        if (!TextUtils.isEmpty(this.body)) {
            return this.body;
        } else {
            return this.previewText;
        }
    }
}
