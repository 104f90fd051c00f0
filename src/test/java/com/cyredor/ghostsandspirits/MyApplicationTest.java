/*
 * Drives the application's app-open ad manager through its foreground hook. Tests reach its
 * private fields by reflection to plant ads, load times and a last-shown time. They count load
 * attempts as log lines under the application's tag, and they fire the ad's callbacks by hand.
 * After each test every activity is destroyed and the looper is idled for a second, so the next
 * test starts in the background. The planted consent is also removed.
 */
package com.cyredor.ghostsandspirits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.example.splashscreen.MoreAppsActivity_v19;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;

import app.consent.ConsentManager.ConsentStatus;
import sdk.TestConsent;

/** The app-open ad on the process coming to the foreground, and the rules it keeps. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {


    private static final long HOUR = 3600000L;

    private ActivityController<? extends Activity> launcher;
    private ActivityController<Activity> other;

    @After
    public void finish() throws Exception {
        // The activities are destroyed in reverse order of creation.
        if (other != null) other.pause().stop().destroy();
        if (launcher != null) launcher.pause().stop().destroy();
        // Lets ProcessLifecycleOwner send its delayed stop, so the next test starts from the background.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestConsent.remove();
    }

    /** An ad the test hands to the manager itself; it records being shown. */
    static class TestAd extends AppOpenAd {
        /**
         * The captured callback lets the test fire the showed and dismissed events itself, since
         * this ad never displays anything.
         */
        FullScreenContentCallback callback;
        int shown;

        @Override public void setFullScreenContentCallback(FullScreenContentCallback c) { callback = c; }

        @Override public void show(Activity activity) { shown++; }
    }

    private static int appOpenLoads() {
        // Each line logged under the tag is taken as one load attempt; any other line logged under
        // the same tag would also change these counts.
        return ShadowLog.getLogsForTag("MyApplication").size();
    }

    private static Object manager() throws Exception {
        return field(MyApplication.class, "adManager").get(RuntimeEnvironment.getApplication());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(String name, Object value) throws Exception {
        Object manager = manager();
        // getDeclaredField finds only fields declared on the manager's own class, not on its
        // superclasses.
        field(manager.getClass(), name).set(manager, value);
    }

    private static TestAd giveAd(long loadTime) throws Exception {
        // The manager then sees an already loaded ad whose age is measured from loadTime.
        TestAd ad = new TestAd();
        set("appOpenAd", ad);
        set("loadTime", loadTime);
        return ad;
    }

    /**
     * Calls the lifecycle hook directly, as a move to the foreground would, without going through
     * ProcessLifecycleOwner's own events.
     */
    private static void foreground() {
        ((MyApplication) RuntimeEnvironment.getApplication()).onStart(ProcessLifecycleOwner.get());
    }

    @Test
    public void launcherComingToForegroundRequestsAnAppOpenAd() throws Exception {
        // Process-wide statics outlive a test (earlier tests' applications stay observers): start
        // them afresh, as a new process would.
        field(AppInitializer.class, "sInstance").set(null, null);
        LifecycleOwner process = ProcessLifecycleOwner.get();
        field(ProcessLifecycleOwner.class, "mRegistry").set(process, new LifecycleRegistry(process));
        // Running the startup provider registers the initializers again with the fresh statics
        // above, so the launcher's start reaches the application's foreground hook.
        Robolectric.setupContentProvider(InitializationProvider.class,
                "com.cyredor.ghostsandspirits.androidx-startup");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launcher = Robolectric.buildActivity(MoreAppsActivity_v19.class, launch).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(1, appOpenLoads());
    }

    @Test
    public void appOpenAdLoadsOnlyWithConsentAndOneAtATime() throws Exception {
        ShadowLooper.idleMainLooper();
        other = Robolectric.buildActivity(Activity.class).setup();
        TestConsent consent = TestConsent.install(ConsentStatus.REQUIRED, false);
        foreground();
        ShadowLooper.idleMainLooper();
        // While consent says ads cannot be requested, a foreground event starts no load.
        assertEquals(0, appOpenLoads());

        consent.canRequestAds = true;
        foreground();
        // Two foreground events in a row produce one load, because the second arrives while the
        // first is still pending.
        foreground();
        ShadowLooper.idleMainLooper();
        assertEquals(1, appOpenLoads());
        // A failed load does not block the next.
        foreground();
        ShadowLooper.idleMainLooper();
        assertEquals(2, appOpenLoads());
    }

    @Test
    public void appOpenAdSkipsTheSplashAndKeeps30sAnd4hRules() throws Exception {
        ShadowLooper.idleMainLooper();
        launcher = Robolectric.buildActivity(MoreAppsActivity_v19.class).setup();
        ShadowLooper.idleMainLooper();
        long now = new Date().getTime();
        TestAd ad = giveAd(now);
        foreground();
        // With only the launcher on screen the ad stays unshown; once a second activity exists,
        // the next foreground shows it.
        assertEquals(0, ad.shown);

        other = Robolectric.buildActivity(Activity.class).setup();
        foreground();
        assertEquals(1, ad.shown);
        ad.callback.onAdShowedFullScreenContent();
        assertTrue(MyApplication.adShowing);
        foreground();
        // While adShowing is true, a further foreground event does not show the ad again.
        assertEquals(1, ad.shown);
        ad.callback.onAdDismissedFullScreenContent();
        assertFalse(MyApplication.adShowing);
        ShadowLooper.idleMainLooper();

        // Within 30 s of the last dismissal nothing shows; after it, a fresh ad does.
        TestAd next = giveAd(new Date().getTime());
        // lastShownTime is still recent, so the fresh ad waits; moving it 31 s into the past lets
        // the next foreground show it.
        foreground();
        assertEquals(0, next.shown);
        set("lastShownTime", new Date().getTime() - 31000L);
        foreground();
        assertEquals(1, next.shown);

        // An ad loaded over 4 h ago is not shown; a new one is requested instead.
        int loads = appOpenLoads();
        // The load time is 14,401,000 ms ago, one second past four hours.
        TestAd stale = giveAd(new Date().getTime() - 4 * HOUR - 1000L);
        foreground();
        ShadowLooper.idleMainLooper();
        assertEquals(0, stale.shown);
        assertEquals(loads + 1, appOpenLoads());
    }
}
