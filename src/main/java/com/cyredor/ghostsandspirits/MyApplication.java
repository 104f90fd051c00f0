/*
 * Shows an app-open ad when the whole app comes to the foreground. Activity callbacks track the
 * most recently started or resumed activity. A process lifecycle observer, registered on the main
 * looper after onCreate, passes that activity to AppOpenAdManager.showAd on each process start.
 * The manager shows a loaded ad or, if none is fresh, requests one for a later start, and each
 * dismissal or failed show triggers the next load.
 */
package com.cyredor.ghostsandspirits;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.example.splashscreen.ConsentManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private AppOpenAdManager adManager;

    private Activity currentActivity;

    /**
     * Set true when an ad appears and false when it is dismissed or fails to show, so that other
     * classes can read it.
     */
    public static boolean adShowing = false;

    @Override
    public void onCreate() {

        super.onCreate();

        registerActivityLifecycleCallbacks(this);

        // Posting defers setup until after onCreate and runs it on the main thread, where
        // lifecycle observers must be added. A failure is logged and leaves adManager null, which
        // onStart checks.
        new Handler(Looper.getMainLooper()).post(() -> {

            try {

                adManager = new AppOpenAdManager();

                ProcessLifecycleOwner.get().getLifecycle().addObserver(MyApplication.this);

            } catch (Exception e) {

                Log.e("MyApplication", "Error initializing Lifecycle/Ads", e);

            }

        });

    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override public void onActivityStarted(Activity activity) { currentActivity = activity; }

    @Override public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override public void onActivityPaused(Activity activity) {}

    @Override public void onActivityStopped(Activity activity) {}

    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    /**
     * Cleared when any activity is destroyed, not only the current one; showAd then returns early
     * until another activity starts or resumes.
     */
    @Override public void onActivityDestroyed(Activity activity) { currentActivity = null; }

    // -------------------------
    //  LIFECYCLE DEL PROCESO → MOSTRAR ANUNCIO
    // -------------------------
    @Override
    public void onStart(@NonNull LifecycleOwner owner) {

        DefaultLifecycleObserver.super.onStart(owner);

        if (adManager == null) return;

        adManager.showAd(currentActivity);

    }

    @Override public void onCreate(@NonNull LifecycleOwner owner) {}

    @Override public void onResume(@NonNull LifecycleOwner owner) {}

    @Override public void onPause(@NonNull LifecycleOwner owner) {}

    @Override public void onStop(@NonNull LifecycleOwner owner) {}

    @Override public void onDestroy(@NonNull LifecycleOwner owner) {}

    // ----------------------------------------------------------------------------------
    //  APP OPEN AD MANAGER
    // ----------------------------------------------------------------------------------
    private class AppOpenAdManager {

        private AppOpenAd appOpenAd = null;

        private boolean isLoading = false;

        private boolean isShowing = false;

        /**
         * Both times are milliseconds since the epoch. lastShownTime starts at 0, so the first
         * showAd is never held back by the 30-second gap.
         */
        private long loadTime = 0;

        private long lastShownTime = 0;

        /**
         * An ad counts as fresh for 4 hours after it loaded: 4 × 3,600,000 = 14,400,000 ms.
         */
        private boolean hasFreshAd() {

            return appOpenAd != null && isWithinHours(4);

        }

        private boolean isWithinHours(long h) {

            long diff = new Date().getTime() - loadTime;

            return diff < (h * 3600000L);

        }

        private void loadAd(Context context) {

            // Prevents overlapping requests and replacing a usable ad. Nothing is requested until
            // ConsentManager allows ads.
            if (isLoading || hasFreshAd()) {
                return;
            }

            if (!ConsentManager.getInstance(context).canRequestAds()) {
                return;
            }

            // Both load callbacks clear this flag, so a failed load lets the next showAd try
            // again.
            isLoading = true;

            AdRequest req = new AdRequest.Builder().build();

            AppOpenAd.load(
                    context,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                    req,
                    new AppOpenAd.AppOpenAdLoadCallback() {

                        @Override
                        public void onAdLoaded(@NonNull AppOpenAd ad) {
                            appOpenAd = ad;
                            isLoading = false;
                            loadTime = new Date().getTime();
                            Log.d("MyApplication", "AppOpenAd Loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError e) {
                            isLoading = false;
                            Log.d("MyApplication", "AppOpenAd Failed to load: " + e.getMessage());
                        }

                    }

            );

        }

        public void showAd(Activity activity) {
            // The checks run in order: an ad already showing or no activity, then the 30-second
            // gap since the last dismissal, then freshness (which loads instead of showing), then
            // the excluded activity.
            if (isShowing || activity == null) return;

            // Verificar si han pasado al menos 30 segundos desde el último anuncio
            long now = new Date().getTime();

            if ((now - lastShownTime) < 30000L) { // 30 segundos = 30.000 ms
                return;
            }

            // Si no hay anuncio cargado o ya pasaron más de 4 horas
            if (!hasFreshAd()) {
                loadAd(activity);
                return;
            }

            // The named activity never gets an ad, but the loaded ad is kept for a later start.
            String className = activity.getClass().getSimpleName();
            if (className.equals("MoreAppsActivity_v19")) return;

            appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Dropping the ad makes hasFreshAd false, so loadAd requests a replacement at
                    // once. Only a dismissal resets the 30-second gap; a failed show leaves
                    // lastShownTime unchanged.
                    appOpenAd = null;
                    isShowing = false;
                    adShowing = false;
                    lastShownTime = new Date().getTime(); // Guardamos cuándo se cerró el anuncio
                    loadAd(activity);
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    appOpenAd = null;
                    isShowing = false;
                    adShowing = false;
                    loadAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    isShowing = true;
                    adShowing = true;
                }
            });

            appOpenAd.show(activity);
        }


    }

}
