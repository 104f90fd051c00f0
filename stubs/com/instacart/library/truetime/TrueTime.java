package com.instacart.library.truetime;

import android.content.SharedPreferences;

import java.util.Date;

/**
 * Stand-in for the TrueTime library's TrueTime (not served here): holds the clock offset that
 * TrueTimeRx measured with an NTP query, so the true time is the device clock plus that offset.
 */
public class TrueTime {

    static final String CACHE_KEY_OFFSET = "truetime_offset";

    private static Long offset;
    private static SharedPreferences cache;

    /**
     * Recorded by TrueTimeRx after a successful query; the offset also goes to the cache if one
     * was given.
     */
    static synchronized void setOffset(long measuredOffset) {
        offset = measuredOffset;
        if (cache != null) {
            cache.edit().putLong(CACHE_KEY_OFFSET, measuredOffset).apply();
        }
    }

    static synchronized void setCache(SharedPreferences preferences) {
        cache = preferences;
    }

    /**
     * True once a query has succeeded, in this process or (with the cache) an earlier one.
     */
    public static synchronized boolean isInitialized() {
        if (offset == null && cache != null && cache.contains(CACHE_KEY_OFFSET)) {
            offset = cache.getLong(CACHE_KEY_OFFSET, 0);
        }
        return offset != null;
    }

    /**
     * The device clock corrected by the measured offset.
     */
    public static Date now() {
        if (!isInitialized()) {
            throw new IllegalStateException("TrueTime was not initialized successfully yet");
        }
        // Based on the wall clock here, so changing the device clock after the query moves now();
        // TrueTime itself counts from the elapsed uptime since boot.
        return new Date(System.currentTimeMillis() + offset);
    }
}
