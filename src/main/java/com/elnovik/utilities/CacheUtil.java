package com.elnovik.utilities;

/**
 * Tracks cache timestamps in shared preferences to decide when caches expire
 */
public class CacheUtil {
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms.
	 */
	private static final long timerPeriod = 60 * 60 *1000;//3600000 // 1 hour

	/**
	 * @param cacheKey Unique key should be given based on the data type that need to expire
	 * @return if given cache is expired
	 */
	public static boolean isCacheExpired(String cacheKey) {
		return isCacheExpired(cacheKey, timerPeriod);
	}

	/**
	 * @param cacheKey Unique key should be given based on the data type that need to expire
	 * @param timerPeriod Time after which the cache counts as expired
	 * @return if given cache is expired
	 */
	public static boolean isCacheExpired(String cacheKey, long timerPeriod) {
		// A stored 0 means no time has been recorded. The first check reports expired and starts
		// the clock.
		long lastCacheTime = SharedPreference.readLong(cacheKey, 0);
		if (lastCacheTime == 0) {
			SharedPreference.writeLong(cacheKey, System.currentTimeMillis());
			return true;
		}
		// Example: with a 3,600,000 ms period and a time stored 4,000,000 ms ago, timeDiff is
		// -400,000, so the cache is expired and the time is reset. Exactly one period later still
		// counts as fresh.
		long timeDiff = timerPeriod - (System.currentTimeMillis()-SharedPreference.readLong(cacheKey, 0));
		if (timeDiff < 0) {
			SharedPreference.writeLong(cacheKey, System.currentTimeMillis());
			return true;
		}
		return false;
	}

	/**
	 * Stores the current time as the cache time, restarting the expiry period
	 * @param cacheKey Unique key should be given based on the data type that need to expire
	 */
	public static void forceExpiration(String cacheKey) {
		SharedPreference.writeLong(cacheKey, System.currentTimeMillis());
	}

	/**
	 * Clears the stored cache time, so the next check reports the cache as expired
	 * @param cacheKey Unique key should be given based on the data type that need to expire
	 */
	public static void unExpire(String cacheKey) {
		SharedPreference.writeLong(cacheKey, 0);
	}
}
