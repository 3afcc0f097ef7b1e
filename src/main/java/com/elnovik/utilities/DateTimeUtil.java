/*
 * Turns millisecond timestamps and spans into short localized text and numeric elapsed values, all
 * measured against System.currentTimeMillis(). getBanTime and getFormattedTime reduce their input
 * to a span and hand it to formatTime, which picks the largest unit the span exceeds and fills a
 * string resource. formatDuration instead writes days, hours and minutes together. Text comes from
 * the application's resources through ElnoVikApplication, so the application instance must exist
 * before any text method runs.
 */
package com.elnovik.utilities;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.elnovik.R;
import com.elnovik.extras.ElnoVikApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DateTimeUtil {

    /**
     * Builds a past moment whose distance from now equals the time left, so getFormattedTime
     * reports the remaining ban. A ban that has already ended gives a span of zero, which uses the
     * seconds form. With 90 minutes left, the span is 5,400,000 ms, which takes the hour branch
     * with a count of 1.
     */
    public static String getBanTime(long banUntil) {
        long now = System.currentTimeMillis();
        long result = banUntil - now;
        return getFormattedTime(now - Math.max(result, 0));
    }

    public static String getFormattedTime(long time) {
        // A time in the future is clamped to a span of zero rather than a negative span.
        long diff = Math.max(0, System.currentTimeMillis() - time);

        return formatTime(diff);
    }

    public static String formatTime(long diff) {

        boolean isHebrew = ElnoVikApplication.isHebrewApp();
        Resources resources = ElnoVikApplication.getinstance().getResources();
        // Each test is strict, so exactly 86,400,000 ms falls to the hour branch and reads as 24.
        // Counts are floored, so 47 hours reads as 1 day.
        if (diff > DateUtils.DAY_IN_MILLIS) {
            return String.format(resources.getString(R.string.dayAgo), String.valueOf(diff / DateUtils.DAY_IN_MILLIS));
        } else if (diff > DateUtils.HOUR_IN_MILLIS) {
            // In Hebrew, one hour and two hours use their own strings instead of the numeric
            // template.
            if (isHebrew) {
                long hours = diff / DateUtils.HOUR_IN_MILLIS;
                if (hours == 1) {
                    return resources.getString(R.string.hour);
                } else if (hours == 2) {
                    return resources.getString(R.string.two_hours);
                } else {
                    return String.format(resources.getString(R.string.hrAgo), String.valueOf(diff / DateUtils.HOUR_IN_MILLIS));
                }
            } else {
                return String.format(resources.getString(R.string.hrAgo), String.valueOf(diff / DateUtils.HOUR_IN_MILLIS));
            }
        } else if (diff > DateUtils.MINUTE_IN_MILLIS) {
            if (isHebrew) {
                long minutes = (diff / DateUtils.MINUTE_IN_MILLIS);
                if (minutes == 1) {
                    return resources.getString(R.string.minute);
                } else {
                    return String.format(resources.getString(R.string.minAgo), String.valueOf(diff / DateUtils.MINUTE_IN_MILLIS));
                }
            } else {
                return String.format(resources.getString(R.string.minAgo), String.valueOf(diff / DateUtils.MINUTE_IN_MILLIS));
            }
        } else {
            // Any span up to one full minute, including zero, uses the seconds template.
            return String.format(resources.getString(R.string.secAgo), String.valueOf(diff / DateUtils.SECOND_IN_MILLIS));
        }
    }

    public static String getFormattedDate(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");
        return dateFormat.format(time);
    }

    /**
     * Results are fractional and turn negative for a time in the future: 90 seconds ago gives 1.5.
     */
    public static double minsSince(long time) {
        return ((System.currentTimeMillis() - time) / 60000D);
    }

    public static double daysSince(long time) {
        // 60000 * 1440 is one day in milliseconds, 86,400,000.
        return ((System.currentTimeMillis() - time) / (60000D * 1440));
    }

    public static long millisSince(long time) {
        return System.currentTimeMillis() - time;
    }

    public static double hoursSince(long time) {
        return ((System.currentTimeMillis() - time) / (3600000D));
    }

    /**
     * Formats a duration as days, hours and minutes, leaving out units that are zero.
     */
    public static String formatDuration(long millis) {
        Resources res = ElnoVikApplication.getinstance().getResources();
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        // Each unit is subtracted before the next is taken, so the values are remainders. For
        // example, 90,061,000 ms gives 1 day, 1 hour and 1 minute, and the leftover second is
        // dropped.
        millis -= TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        millis -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);

        StringBuilder sb = new StringBuilder(64);
        // A span under one minute produces an empty string. A trailing space remains when minutes
        // is zero but a larger unit was written.
        if (days > 0) {
            sb.append(res.getString(R.string.dayAgo, String.valueOf(days)));
            sb.append(" ");
        }
        if (hours > 0) {
            sb.append(res.getString(R.string.hrAgo, String.valueOf(hours)));
            sb.append(" ");
        }
        if (minutes > 0) {
            sb.append(res.getString(R.string.minAgo, String.valueOf(minutes)));
        }

        return (sb.toString());
    }

}
