package com.instacart.library.truetime;

import android.content.Context;
import android.util.Log;

import org.apache.commons.net.ntp.NTPUDPClient;
import org.apache.commons.net.ntp.TimeInfo;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.functions.Predicate;

/**
 * Stand-in for the TrueTime library's TrueTimeRx (not served here): a builder whose
 * initializeRx(host) gives a Flowable that asks the host once by NTP (commons-net's NTPUDPClient),
 * records the measured clock offset in TrueTime and emits the true time. A failed query is
 * retried up to the retry count; when the host cannot be resolved (no network) it ends at once
 * in onError.
 */
public class TrueTimeRx {

    private static final String TAG = "TrueTimeRx";

    private int connectionTimeout = 30000;
    private int retryCount = 0;
    private boolean loggingEnabled = false;

    public static TrueTimeRx build() {
        return new TrueTimeRx();
    }

    public TrueTimeRx withConnectionTimeout(int timeoutMillis) {
        connectionTimeout = timeoutMillis;
        return this;
    }

    public TrueTimeRx withRetryCount(int retries) {
        retryCount = retries;
        return this;
    }

    /**
     * Keeps the measured offset in the context's shared preferences, so a later start is
     * initialized before it asks again.
     */
    public TrueTimeRx withSharedPreferencesCache(Context context) {
        TrueTime.setCache(context.getSharedPreferences(TAG, Context.MODE_PRIVATE));
        return this;
    }

    public TrueTimeRx withLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
        return this;
    }

    public Flowable<Date> initializeRx(final String ntpHost) {
        return Flowable.fromCallable(new Callable<Date>() {
            @Override
            public Date call() throws Exception {
                return requestTime(ntpHost);
            }
        }).retry(retryCount, new Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) {
                log("NTP query to " + ntpHost + " failed: " + throwable);
                return !(throwable instanceof UnknownHostException);
            }
        });
    }

    private Date requestTime(String ntpHost) throws Exception {
        NTPUDPClient client = new NTPUDPClient();
        client.setDefaultTimeout(connectionTimeout);
        try {
            client.open();
            TimeInfo info = client.getTime(InetAddress.getByName(ntpHost));
            info.computeDetails();
            Long offset = info.getOffset();
            if (offset == null) {
                throw new java.io.IOException("NTP reply from " + ntpHost + " gave no offset");
            }
            TrueTime.setOffset(offset);
            log("NTP offset from " + ntpHost + ": " + offset + " ms, delay " + info.getDelay() + " ms");
            return TrueTime.now();
        } finally {
            client.close();
        }
    }

    private void log(String message) {
        if (loggingEnabled) {
            Log.d(TAG, message);
        }
    }
}
