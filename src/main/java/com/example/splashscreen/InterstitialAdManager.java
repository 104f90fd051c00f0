/*
 * Holds at most one loaded interstitial and tracks it with flags. loading blocks duplicate
 * requests, showing is set by the full-screen callbacks, and enabled and foreground are set by the
 * owner to gate canShow. initialize must run before any load, because requests use the static
 * application context. Every way out of show ends in onAdUnavailable, so a caller waiting on it
 * always moves on. With autoLoad, the next ad is requested once the shown one is gone.
 */
package com.example.splashscreen;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads the launcher's interstitial ad and shows it on request. The listener hears when a shown ad
 * closes and when there is no ad (any more) to wait for, so the caller can go on.
 */
public class InterstitialAdManager {

    public interface OnAdDismissedListener {
        void onInterstitialClosed();
        void onAdUnavailable();
    }

    static final String TAG = InterstitialAdManager.class.getSimpleName();

    /** Ads are requested with the application context, so a pending load holds no activity. */
    private static Context appContext;

    private final Activity activity;
    private final String adUnitId;
    private final boolean autoLoad;

    private InterstitialAd interstitialAd;
    private OnAdDismissedListener listener;

    /**
     * Set from the request until either load callback, so concurrent load calls send one request.
     */
    private boolean loading = false;
    private boolean showing = false;
    private boolean enabled = true;
    /**
     * Starts false, so canShow stays false until the owner calls setForeground(true).
     */
    private boolean foreground = false;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * With autoLoad, an ad is requested at once and again after each shown ad.
     */
    public InterstitialAdManager(Activity activity, String adUnitId, boolean autoLoad) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.autoLoad = autoLoad;
        if (autoLoad) {
            load();
        }
    }

    public void setListener(OnAdDismissedListener listener) {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isLoaded() {
        return interstitialAd != null;
    }

    /**
     * Does not check isLoaded; show reports a missing ad through onAdUnavailable instead.
     */
    public boolean canShow() {
        return enabled && foreground && !showing;
    }

    private void load() {
        // No-op while a request is in flight or an ad is held. For example, two calls before the
        // first callback send a single request.
        if (loading || interstitialAd != null) return;
        loading = true;

        InterstitialAd.load(appContext, adUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // Clearing loading on both outcomes lets a later load try again.
                        loading = false;
                        interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError e) {
                        // A failure leaves interstitialAd null and schedules no retry; the next
                        // load comes only from a later call.
                        loading = false;
                        Log.d(TAG, "Interstitial failed to load: " + e.getMessage());
                    }
                });
    }

    /**
     * Shows the loaded ad. Without one, the listener hears onAdUnavailable at once. An ad is shown
     * only once, so after it closes none is available until the next load.
     */
    public void show() {
        if (interstitialAd == null) {
            // With no listener set, a missing ad ends silently.
            if (listener != null) listener.onAdUnavailable();
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                // Set only once the ad is actually on screen, so canShow turns false from then
                // until a dismiss or failure.
                showing = true;
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
                if (listener != null) {
                    // onInterstitialClosed comes first and onAdUnavailable second, so a listener
                    // can tell a watched ad from a missing one.
                    listener.onInterstitialClosed();
                    listener.onAdUnavailable();
                }
                // interstitialAd was cleared before showing, so the guard in load lets this
                // request through.
                if (autoLoad) load();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                showing = false;
                // A failed show reports only onAdUnavailable, never onInterstitialClosed.
                if (listener != null) listener.onAdUnavailable();
                if (autoLoad) load();
            }
        });

        InterstitialAd ad = interstitialAd;
        // Cleared before showing, so a second show while this ad is up gets onAdUnavailable and
        // isLoaded reads false.
        interstitialAd = null;
        ad.show(activity);
    }
}
