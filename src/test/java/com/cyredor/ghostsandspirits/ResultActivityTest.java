/*
 * Checks the results screen in two ways. The first test runs the real round trip: it seeds three
 * counters, opens the screen from the main screen's radar tab, and reads the displayed values.
 * Closing the screen with its button returns OK, and the main screen keeps running. Backing out
 * returns CANCELED, and the main screen finishes. The second test builds the screen directly from
 * intents. It checks which layouts each tab value shows and that the fifth counter is taken from
 * the intent.
 */
package com.cyredor.ghostsandspirits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.ghost.Ghost.PreferenceKeys;

/** The results screen: the nine counters, the layout of its tab, and what it reports back. */
@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    private static final int[] COUNTERS = {R.id.statView1, R.id.statView2, R.id.statView3, R.id.statView4,
            R.id.statView5, R.id.statView6, R.id.statView7, R.id.statView8, R.id.statView9};

    private static String counters(Activity results) {
        StringBuilder shown = new StringBuilder();
        // The nine counter texts are joined with single spaces in statView1 to statView9 order, so
        // the expected strings read left to right.
        for (int id : COUNTERS) shown.append(((TextView) results.findViewById(id)).getText()).append(' ');
        return shown.toString().trim();
    }

    private static String layouts(Activity results) {
        // The visibilities are joined as raw ints, for example GONE, VISIBLE, GONE.
        return "" + results.findViewById(R.id.layoutFirst).getVisibility() + ','
                + results.findViewById(R.id.layoutSecond).getVisibility() + ','
                + results.findViewById(R.id.layoutThird).getVisibility();
    }

    @Test
    public void resultsShowTheSavedCountersAndReportBackToTheMainScreen() {
        // The three seeded values appear as positions 2, 4 and 9 of the displayed string.
        Hunt.saved().putInt(PreferenceKeys.radarLevel2Key, 7).putInt(PreferenceKeys.cameraLevel1Key, 4)
                .putInt(PreferenceKeys.magnetoLevel3Key, 2).commit();
        Hunt hunt = new Hunt();
        try {
            // Selecting the tab starts the results screen for a result; its recorded intent is
            // reused for both runs below.
            hunt.activity.selectPage(ResultActivity.radarTab);
            IntentForResult started = shadowOf(hunt.activity).getNextStartedActivityForResult();
            ActivityController<ResultActivity> results = Robolectric.buildActivity(ResultActivity.class, started.intent).setup();
            assertEquals("0 7 0 4 0 0 0 0 2", counters(results.get()));
            assertEquals(View.GONE + "," + View.VISIBLE + "," + View.GONE, layouts(results.get()));
            results.get().findViewById(R.id.closeButton).performClick();
            assertTrue(results.get().isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(results.get()).getResultCode());
            results.pause().stop().destroy();
            // The result is delivered to the main screen by hand, because the results activity is
            // only built, not actually started from it.
            shadowOf(hunt.activity).receiveResult(started.intent, Activity.RESULT_OK, null);
            assertFalse(hunt.activity.isFinishing());

            results = Robolectric.buildActivity(ResultActivity.class, started.intent).setup();
            results.get().onBackPressed();
            assertEquals(Activity.RESULT_CANCELED, shadowOf(results.get()).getResultCode());
            results.pause().stop().destroy();
            shadowOf(hunt.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            // A CANCELED result makes the main screen finish; the OK result above did not.
            assertTrue(hunt.activity.isFinishing());
        } finally {
            hunt.close();
        }
    }

    @Test
    public void eachTabShowsOnlyItsLayoutAndAnUnknownTabHidesNone() {
        // The rows are indexed by the tab's own value. Tab 1 shows only the first layout, 2 only
        // the second, 3 only the third, and any value over 3, such as 7, is checked against row 0,
        // with all three visible.
        String[] expected = {
                View.VISIBLE + "," + View.VISIBLE + "," + View.VISIBLE,
                View.VISIBLE + "," + View.GONE + "," + View.GONE,
                View.GONE + "," + View.VISIBLE + "," + View.GONE,
                View.GONE + "," + View.GONE + "," + View.VISIBLE};
        for (int tab : new int[]{ResultActivity.magnetoTab, ResultActivity.radarTab, ResultActivity.cameraTab, 7}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class)
                    .putExtra(PreferenceKeys.summaryKey, tab).putExtra(PreferenceKeys.cameraLevel2Key, tab);
            ActivityController<ResultActivity> results = Robolectric.buildActivity(ResultActivity.class, intent).setup();
            assertEquals("tab " + tab, expected[tab > 3 ? 0 : tab], layouts(results.get()));
            assertEquals("0 0 0 0 " + tab + " 0 0 0 0", counters(results.get()));
            results.pause().stop().destroy();
        }
    }
}
