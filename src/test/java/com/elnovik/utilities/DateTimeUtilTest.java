/*
 * Pins DateTimeUtil's formatting of elapsed time, remaining ban time and durations, plus
 * CacheUtil's one-hour expiry over timestamps kept in SharedPreference. Relative times show only
 * the largest whole unit, while durations list days, hours and minutes, dropping zero units and
 * seconds. Each timed case adds 500 ms past the unit boundary so clock movement between calls
 * cannot change the unit.
 */
package com.elnovik.utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilTest {

    private static final long MINUTE = 60_000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    @Test
    public void relativeTimesPickTheLargestWholeUnit() {
        long now = System.currentTimeMillis();
        // 30.5 s before now rounds down to 30 seconds.
        assertEquals("30s", DateTimeUtil.getFormattedTime(now - 30_500));
        assertEquals("5m", DateTimeUtil.getFormattedTime(now - 5 * MINUTE - 500));
        assertEquals("3h", DateTimeUtil.getFormattedTime(now - 3 * HOUR - 500));
        assertEquals("2d", DateTimeUtil.getFormattedTime(now - 2 * DAY - 500));
        // Bounds are strict: exactly one day still reads in hours; the future reads as 0 seconds
        assertEquals("24h", DateTimeUtil.formatTime(DAY));
        // A time an hour ahead gives a negative age, shown as 0 seconds.
        assertEquals("0s", DateTimeUtil.getFormattedTime(now + HOUR));
    }

    @Test
    public void banTimeIsTheTimeLeft() {
        // Two and a half hours left is truncated to 2h.
        assertEquals("2h", DateTimeUtil.getBanTime(System.currentTimeMillis() + 2 * HOUR + 30 * MINUTE));
        assertEquals("0s", DateTimeUtil.getBanTime(System.currentTimeMillis() - HOUR));
    }

    @Test
    public void durationsLeaveOutZeroUnitsAndSeconds() {
        // The trailing second is dropped: 1d 1h 1m.
        assertEquals("1d 1h 1m", DateTimeUtil.formatDuration(DAY + HOUR + MINUTE + 1_000));
        assertEquals("2d 5m", DateTimeUtil.formatDuration(2 * DAY + 5 * MINUTE));
        // Under a minute, no unit remains and the result is empty.
        assertEquals("", DateTimeUtil.formatDuration(59_000));
    }

    @Test
    public void cacheExpiresAfterAnHour() {
        // A key used by no other test, so earlier writes cannot affect it.
        String key = "SharePref_test101";
        // Nothing recorded: expired, and the clock starts
        assertTrue(CacheUtil.isCacheExpired(key));
        assertFalse(CacheUtil.isCacheExpired(key));

        // 61 minutes ago is past the one-hour limit.
        SharedPreference.writeLong(key, System.currentTimeMillis() - HOUR - MINUTE);
        assertTrue(CacheUtil.isCacheExpired(key));
        assertFalse(CacheUtil.isCacheExpired(key));

        CacheUtil.unExpire(key);
        assertTrue(CacheUtil.isCacheExpired(key));
        SharedPreference.writeLong(key, 1);
        CacheUtil.forceExpiration(key);
        assertFalse(CacheUtil.isCacheExpired(key));
        assertFalse(CacheUtil.isCacheExpired(key, 10 * MINUTE));
    }
}
