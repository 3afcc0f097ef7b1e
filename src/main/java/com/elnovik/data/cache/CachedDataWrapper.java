package com.elnovik.data.cache;

import android.os.SystemClock;

/**
 * Data kept in memory for a while: it expires a fixed time after it was last set.
 */
public class CachedDataWrapper<T> {

    // Community feeds change often; older entries are fetched again
    public static final long EXPIRY_MILLIS = 10 * 60 * 1000L;

    private T data;
    private long storedAt;

    public CachedDataWrapper(T data) {
        setData(data);
    }

    public T getData() {
        return data;
    }

    /**
     * New data starts a new expiry period.
     */
    public void setData(T data) {
        this.data = data;
        this.storedAt = SystemClock.elapsedRealtime();
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() - storedAt >= EXPIRY_MILLIS;
    }
}
