/*
 * Models a poll entry: a title, its answer options, an expiration value and a PollResult holding
 * the votes. It passes between Android components as a Parcelable, where writeToParcel and the
 * Parcel constructor must keep the same field order after the base class's own fields. copy
 * refreshes it from another poll, while setFromResult refreshes the base fields, votes and options
 * from a server poll-result response.
 */
package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnovik.features.soapbox.api.PollResultResponse;

import java.util.ArrayList;

public class SoapboxPoll extends SoapboxEntry {

    /**
     * -1 means no expiration data; hasExpirationData and isPollExpired both treat it as a marker,
     * not as a time.
     */
    public long expirationDate = -1L;

    public PollResult pollResult;

    public long pollID;
    public String title;

    public ArrayList<String> options;

    public SoapboxPoll() {
    }

    protected SoapboxPoll(Parcel in) {
        super(in);
        this.expirationDate = in.readLong();
        this.pollResult = in.readParcelable(PollResult.class.getClassLoader());
        this.pollID = in.readLong();
        this.title = in.readString();
        this.options = in.createStringArrayList();
    }

    public boolean hasExpirationData() {
        return this.expirationDate != -1L;
    }

    /**
     * Expired only for values at or below zero other than -1: 0 or -5 give true, while -1 and 100
     * give false.
     */
    public boolean isPollExpired() {
        return this.expirationDate <= 0 && this.expirationDate != -1L;
    }

    public boolean hasPollResults() {
        return this.pollResult != null && this.pollResult.isValid();
    }

    @Override
    public long getID() {
        return this.pollID;
    }

    @Override
    public String getNamedType() {
        return "Poll";
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getCommentType() {
        return 2;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isEditable() {
        // a poll can't be edited
        return false;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(this.expirationDate);
        parcel.writeParcelable(this.pollResult, flags);
        parcel.writeLong(this.pollID);
        parcel.writeString(this.title);
        parcel.writeStringList(this.options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void copy(SoapboxEntry other) {
        super.copy(other);
        // other must be a SoapboxPoll or this cast throws ClassCastException; the options list and
        // PollResult are then shared by reference.
        SoapboxPoll otherPoll = (SoapboxPoll) other;
        this.expirationDate = otherPoll.expirationDate;
        this.options = otherPoll.options;
        this.title = otherPoll.title;
        this.pollID = otherPoll.pollID;

        this.pollResult = otherPoll.pollResult;
        this.totalVotes = otherPoll.totalVotes;

        // Guarantees a non-null pollResult after copy, so later vote updates can write into it.
        if (this.pollResult == null) {
            this.pollResult = new PollResult();
        }
    }

    public void setFromResult(PollResultResponse response) {
        // Calls the base copy directly, so the cast and poll-specific assignments in this class's
        // copy are skipped; response.poll must be non-null.
        super.copy(response.poll);

        if (pollResult == null) {
            pollResult = new PollResult();
        }

        pollResult.votes = response.votes;

        options = response.poll.options;
    }

    public static final Parcelable.Creator<SoapboxPoll> CREATOR = new Parcelable.Creator<SoapboxPoll>() {
        @Override
        public SoapboxPoll createFromParcel(Parcel in) {
            return new SoapboxPoll(in);
        }

        @Override
        public SoapboxPoll[] newArray(int size) {
            return new SoapboxPoll[size];
        }
    };
}
