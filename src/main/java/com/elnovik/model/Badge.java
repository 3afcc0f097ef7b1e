/*
 * Holds one achievement badge whose level thresholds are point totals, and can be passed in a
 * Parcel. `getCurrentPoints` picks the matching point count from a `UserProfile` by badge type.
 * `getProgress` and `getTotalPointsLeft` measure that count against the thresholds.
 * `canShowPoints` decides whether points are displayed, and `getWeight` gives a ranking value. The
 * Parcel constructor must read fields in the same order `writeToParcel` writes them.
 */
package com.elnovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnovik.locale.LocaleManager;

public class Badge implements Parcelable {
    public final static int LEVEL_NONE = 0;
    public final static int LEVEL_BRONZE = 1;
    public final static int LEVEL_SILVER = 2;
    public final static int LEVEL_GOLD = 3;

	public static String TYPE_READER = "reader";
    public static String TYPE_COMMENTER = "commenter";
    public static String TYPE_EDITOR = "editor";
    public static String TYPE_SUPERFAN = "superfan";


	public String badgeType;
	public String subsystem;//can be empty string
	public int totalPointsForNextLevel;
	public int totalPointForOwnedLevel;
	public int ownedLevel;
    public boolean dusty;

	public Badge() {
	}

	/**
	 * Progress is the share of the span from the owned threshold to the next one: with owned 100,
	 * next 300 and current 200 it is (200-100)/(300-100) = 0.5. Equal thresholds make the float
	 * divisor zero, which yields NaN or infinity rather than an exception.
	 */
	public float getProgress(UserProfile profile) {
		int currPoints = getCurrentPoints(profile);
		return (float) (currPoints - totalPointForOwnedLevel) / (float) (totalPointsForNextLevel - totalPointForOwnedLevel);
	}

	/**
	 * `badgeType` must be non-null because `equals` is called on it. Reader and commenter badges
	 * use their own points, and every other type, editor and superfan included, falls through to
	 * editing points.
	 */
	public int getCurrentPoints(UserProfile profile) {
		if (badgeType.equals(TYPE_READER)) {
			return profile.readingPoints;
		} else if (badgeType.equals(TYPE_COMMENTER)) {
			return profile.commentingPoints;
		}

		return profile.editingPoints;
	}

    /**
     * Reads the six fields in `writeToParcel` order; `dusty` travels as one byte, where any
     * nonzero value means true.
     */
    protected Badge(Parcel in) {
        badgeType = in.readString();
        subsystem = in.readString();
        totalPointsForNextLevel = in.readInt();
        totalPointForOwnedLevel = in.readInt();
        ownedLevel = in.readInt();
        dusty = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(badgeType);
        dest.writeString(subsystem);
        dest.writeInt(totalPointsForNextLevel);
        dest.writeInt(totalPointForOwnedLevel);
        dest.writeInt(ownedLevel);
        dest.writeByte((byte) (dusty ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Badge> CREATOR = new Creator<Badge>() {
        @Override
        public Badge createFromParcel(Parcel in) {
            return new Badge(in);
        }

        @Override
        public Badge[] newArray(int size) {
            return new Badge[size];
        }
    };

    public int getTotalPointsLeft(UserProfile profile) {
        // The thresholds are totals, so with next 300, owned 100 and current 200 this returns 100.
        return  totalPointsForNextLevel - getCurrentPoints(profile);
    }

    /**
     * Points stay hidden when there is no next threshold, when the badge is dusty, or when it is
     * already gold. A non-reader badge with a null or empty subsystem always shows them.
     */
    public boolean canShowPoints() {
		if (totalPointsForNextLevel == 0) {
			return false;
		}
        if (dusty) {
            return false;
        }

        if (ownedLevel == LEVEL_GOLD) {
            return false;
        }
        if (TextUtils.isEmpty(subsystem) && !TYPE_READER.equals(badgeType)) {
            return true;
        }
        // The locale's subsystem is the receiver, so a reader badge with no subsystem is compared
        // as "root".
        return LocaleManager.getInstance().getCurrentLocale().getSubsystem().equals(getSubsystem());
	}

    /**
     * Reader and superfan badges with a null or empty subsystem report "root"; other types return
     * the stored value as is, which may be empty.
     */
    public String getSubsystem() {
        if (TYPE_READER.equals(badgeType) || TYPE_SUPERFAN.equals(badgeType)) {
            if (TextUtils.isEmpty(subsystem)) {
                return "root";
            }
        }

        return subsystem;
    }

    public boolean isSuperFan() {
        return TYPE_SUPERFAN.equals(badgeType);
    }


    /**
     * A superfan level counts ten times as much as any other badge: superfan gold gives 10*3 = 30,
     * while silver reader gives 1*2 = 2. The sign flip for `LEVEL_NONE` is multiplied by level 0,
     * so an unowned badge weighs 0.
     */
    public int getWeight() {
        int weight = isSuperFan() ? 10 : 1;
        weight *= ownedLevel == LEVEL_NONE ? -1 : 1;
        return weight * ownedLevel;
    }
}
