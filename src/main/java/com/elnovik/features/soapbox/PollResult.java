package com.elnovik.features.soapbox;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The votes of a poll, one count per option in the order of the poll's options.
 */
public class PollResult implements Parcelable {

    public ArrayList<Integer> votes;

    public PollResult() {
    }

    protected PollResult(Parcel in) {
        int size = in.readInt();
        if (size >= 0) {
            votes = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                votes.add(in.readInt());
            }
        }
    }

    /**
     * Results can be shown once the server sent a count for at least one option.
     */
    public boolean isValid() {
        return votes != null && !votes.isEmpty();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (votes == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(votes.size());
        for (Integer vote : votes) {
            dest.writeInt(vote != null ? vote : 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PollResult> CREATOR = new Creator<PollResult>() {
        @Override
        public PollResult createFromParcel(Parcel in) {
            return new PollResult(in);
        }

        @Override
        public PollResult[] newArray(int size) {
            return new PollResult[size];
        }
    };
}
