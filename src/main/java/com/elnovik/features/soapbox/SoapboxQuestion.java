/*
 * Models a question entry with a title, body, preview text, answer count and an accepted answer.
 * Being type 2, it is what SoapboxViewModel.create wraps in a QuestionViewModel and what
 * SoapboxApiHelper names a question. After the base fields the parcel carries id, title, body and
 * answer count, which the Parcel constructor reads back in that order.
 */
package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class SoapboxQuestion extends SoapboxEntry {

    public long questionID;
    public String title;

    public String body;

    public long answers;

    public String previewText;

    public SoapboxAnswer acceptedAnswer;

    @Override
    public long getID() {
        return this.questionID;
    }

    @Override
    public String getNamedType() {
        return "Question";
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getCommentType() {
        return 3;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public void extractImages() {
        // Same rule as posts: the body first, the preview text only when the body is null or
        // empty.
        if (!TextUtils.isEmpty(body)) {
            extractImages(body);
        } else {
            extractImages(previewText);
        }
    }

    @Override
    public void copy(SoapboxEntry other) {
        super.copy(other);
        // For a source that is not a question only the base fields are copied and the question
        // fields keep their values; acceptedAnswer is shared by reference.
        if (other instanceof SoapboxQuestion) {
            SoapboxQuestion question = (SoapboxQuestion) other;
            this.questionID = question.questionID;
            this.title = question.title;
            this.body = question.body;
            this.acceptedAnswer = question.acceptedAnswer;
            this.previewText = question.previewText;
            this.answers = question.answers;
        }
    }

    public static final Parcelable.Creator<SoapboxQuestion> CREATOR = new Parcelable.Creator<SoapboxQuestion>() {
        @Override
        public SoapboxQuestion createFromParcel(Parcel in) {
            return new SoapboxQuestion(in);
        }

        @Override
        public SoapboxQuestion[] newArray(int size) {
            return new SoapboxQuestion[size];
        }
    };

    @Override
    public String getBody() {
        return this.body;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must stay identical to the Parcel constructor below, or every later
        // field is read back into the wrong place.
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.questionID);
        parcel.writeString(this.title);
        parcel.writeString(this.body);
        parcel.writeLong(this.answers);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public SoapboxQuestion() {
    }

    protected SoapboxQuestion(Parcel in) {
        super(in);
        this.questionID = in.readLong();
        this.title = in.readString();
        this.body = in.readString();
        this.answers = in.readLong();
    }
}
