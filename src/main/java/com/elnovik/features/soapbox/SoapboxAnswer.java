/*
 * An answer entry: it adds a question id, an answer id and a text to the common SoapboxEntry
 * fields. It reports type 4 and uses its text both as its title and as the source of its images.
 * The parcel constructor has to read in the order writeToParcel writes: the base fields first,
 * then questionID, answerID and body.
 */
package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An answer to a community question.
 */
public class SoapboxAnswer extends SoapboxEntry {

    public long questionID;
    public long answerID;
    public String body;

    public SoapboxAnswer() {
    }

    protected SoapboxAnswer(Parcel in) {
        super(in);
        this.questionID = in.readLong();
        this.answerID = in.readLong();
        this.body = in.readString();
    }

    @Override
    public long getID() {
        // The entry's id is the answer's own id, not the id of the question it belongs to.
        return this.answerID;
    }

    @Override
    public String getNamedType() {
        return "Answer";
    }

    // An answer has no title of its own; its text stands for it
    @Override
    public String getTitle() {
        return this.body;
    }

    @Override
    public int getCommentType() {
        // Uses the same 4 as getType, and SoapboxManager.entryClass maps 4 to this class.
        return 4;
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public void extractImages() {
        // Rebuilds the image list from the body. A null body leaves the list empty.
        extractImages(body);
    }

    @Override
    public void copy(SoapboxEntry other) {
        super.copy(other);
        // When the other entry is not an answer, only the common fields are copied and this answer
        // keeps its own three fields.
        if (other instanceof SoapboxAnswer) {
            SoapboxAnswer answer = (SoapboxAnswer) other;
            this.questionID = answer.questionID;
            this.answerID = answer.answerID;
            this.body = answer.body;
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.questionID);
        parcel.writeLong(this.answerID);
        parcel.writeString(this.body);
    }

    public static final Parcelable.Creator<SoapboxAnswer> CREATOR = new Parcelable.Creator<SoapboxAnswer>() {
        @Override
        public SoapboxAnswer createFromParcel(Parcel in) {
            return new SoapboxAnswer(in);
        }

        @Override
        public SoapboxAnswer[] newArray(int size) {
            return new SoapboxAnswer[size];
        }
    };
}
