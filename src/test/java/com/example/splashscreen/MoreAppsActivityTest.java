/*
 * Launches MoreAppsActivity_v19 from the package's launch intent under Robolectric and checks its
 * app list, share and link buttons, start button, banner and consent handling through started
 * intents, toasts and log lines. launch() runs setup and then drains delayed UI tasks, so consent
 * callbacks and ad setup have finished before any assertion. The static startedFromMoreApps flag
 * and any installed TestConsent outlive the activity, so they are reset around each test.
 * Interstitial loads are counted from log entries under InterstitialAdManager.TAG.
 */
package com.example.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.cyredor.ghostsandspirits.MainFragmentActivity;
import com.cyredor.ghostsandspirits.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.consent.ConsentManager.ConsentStatus;
import common.AppItem;
import sdk.TestConsent;

/** The launcher's jobs, started from the manifest's launch intent. */
@RunWith(RobolectricTestRunner.class)
public class MoreAppsActivityTest {

    private ActivityController<MoreAppsActivity_v19> controller;

    @Before
    public void resetStatics() {
        // Static, so a start tap in one test would otherwise carry into the next.
        MainFragmentActivity.startedFromMoreApps = false;
    }

    @After
    public void finish() throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        // Without removal an installed consent status would carry into later tests.
        TestConsent.remove();
    }

    private MoreAppsActivity_v19 launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher is this activity before building it from that same
        // intent.
        assertEquals(MoreAppsActivity_v19.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MoreAppsActivity_v19.class, launch).setup();
        // Runs delayed tasks as well, so posted work such as consent callbacks and ad loading has
        // finished.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        return controller.get();
    }

    /** The privacy item as the framework action bar holds it. */
    private static MenuItem privacyItem(MoreAppsActivity_v19 activity) {
        // The framework action bar's id is looked up by name in system resources; the menu is read
        // from that Toolbar under the decor view.
        int barId = Resources.getSystem().getIdentifier("action_bar", "id", "android");
        Toolbar bar = activity.getWindow().getDecorView().findViewById(barId);
        return bar.getMenu().findItem(R.id.action_privacy_options);
    }

    private static int interstitialLoads() {
        // Each interstitial load writes one log line under the manager's tag, so the number of
        // lines is the number of loads.
        return ShadowLog.getLogsForTag(InterstitialAdManager.TAG).size();
    }

    @Test
    public void appListRowTapToastsPackageAndOpensItsStorePage() {
        MoreAppsActivity_v19 activity = launch();
        ListView list = activity.findViewById(R.id.listView1);
        String[] packages = activity.getResources().getStringArray(R.array.more_apps_packages);
        // One list row per entry of the packages array.
        assertEquals(packages.length, list.getCount());
        TextView name = list.getChildAt(1).findViewById(R.id.appName);
        assertEquals(((AppItem) list.getItemAtPosition(1)).getName(), name.getText().toString());

        // Tapping row 1 toasts its package and opens that package's store page.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals(packages[1], ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + packages[1], store.getDataString());

        // A click with no row under it (position -1) is ignored.
        list.performItemClick(null, -1, -1);
        // The count is still the one toast from the earlier tap.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareOffersTheMessageAndTheStoreLink() {
        MoreAppsActivity_v19 activity = launch();
        activity.findViewById(R.id.buttonShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the message, a blank line, then the
        // store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.share_message) + "\r\n\r\n"
                + "https://play.google.com/store/apps/details?id=com.cyredor.ghostsandspirits",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void moreAppsAndPrivacyLinkOpenTheirPages() {
        MoreAppsActivity_v19 activity = launch();
        activity.findViewById(R.id.buttonMoreApps).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("market://search?q=pub:Sample Studio", search.getDataString());

        activity.findViewById(R.id.privacyPolicyLink).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.sample-studio.example/privacy_policy/privacy_policy.html",
                page.getDataString());
    }

    @Test
    public void consentNotRequiredStartsAdsOnceAndHidesPrivacyOptions() {
        MoreAppsActivity_v19 activity = launch();
        // Both the consent callback and onCreate's own check ask; one interstitial manager loads.
        assertEquals(1, interstitialLoads());
        ViewGroup adContainer = activity.findViewById(R.id.adContainer);
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
        // With consent not required the privacy options item is hidden.
        assertFalse(privacyItem(activity).isVisible());
    }

    @Test
    public void bannerWaitsForItsContainersWidth() {
        // Created only, not started or resumed, so the ad container has no width yet.
        controller = Robolectric.buildActivity(MoreAppsActivity_v19.class).create();
        ShadowLooper.idleMainLooper();
        MoreAppsActivity_v19 activity = controller.get();
        ViewGroup adContainer = activity.findViewById(R.id.adContainer);
        // At zero width the banner is held back and nothing is added.
        activity.loadBanner();
        assertEquals(0, adContainer.getChildCount());
        // Once the activity is visible and laid out, the waiting load adds the AdView.
        controller.start().resume().visible();
        ShadowLooper.idleMainLooper();
        assertTrue(adContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void startTapOpensMainScreenAtOnceWithNoInterstitialLoaded() {
        MoreAppsActivity_v19 activity = launch();
        // With no interstitial loaded the start tap opens the main screen at once and sets the
        // static flag.
        activity.findViewById(R.id.layout2).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainFragmentActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(MainFragmentActivity.startedFromMoreApps);
    }

    @Test
    public void consentRequiredKeepsAdsOffAndPrivacyOptionsReopenTheForm() throws Exception {
        TestConsent consent = TestConsent.install(ConsentStatus.REQUIRED, false);
        MoreAppsActivity_v19 activity = launch();
        // The consent form is shown once during launch.
        assertEquals(1, consent.formsShown);
        // With consent required there is no interstitial manager, no load and no banner, while the
        // privacy item shows.
        assertNull(activity.interstitialManager);
        assertEquals(0, interstitialLoads());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());
        assertTrue(privacyItem(activity).isVisible());

        // clickMenuItem returns true when the activity handled the item; here it shows the form
        // again.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_privacy_options));
        assertEquals(2, consent.formsShown);
        // Any other item is left to the default handling.
        assertFalse(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(2, consent.formsShown);
    }
}
