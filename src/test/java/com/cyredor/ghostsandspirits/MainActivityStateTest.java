/*
 * Checks how the main screen uses its preferences file across restarts. The first test seeds every
 * key and confirms the values load into statics and fields at start. It then adds two hunted
 * ghosts and checks that pausing writes the counters back, each raised by one for its ghost type.
 * The second test starts with nothing stored and checks the defaults. It also checks that a
 * missing location is saved as -100, and that negative and zero coordinates load back on later
 * starts.
 */
package com.cyredor.ghostsandspirits;

import static controller.GhostControllerTest.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyredor.ghostsandspirits.views.AbstractRadarView;
import com.cyredor.ghostsandspirits.views.GhostRadarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ghost.Ghost;
import app.ghost.Ghost.PreferenceKeys;
import geo.utm.LatLng;

/** The main screen keeps its state in its preferences file across restarts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStateTest {

    static final String[] COUNTERS = {PreferenceKeys.radarLevel1Key, PreferenceKeys.radarLevel2Key,
            PreferenceKeys.radarLevel3Key, PreferenceKeys.cameraLevel1Key, PreferenceKeys.cameraLevel2Key,
            PreferenceKeys.cameraLevel3Key, PreferenceKeys.magnetoLevel1Key, PreferenceKeys.magnetoLevel2Key,
            PreferenceKeys.magnetoLevel3Key};

    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Clears the static location because it outlives a test, so an earlier start cannot hand
        // the next test a location it never stored.
        MainActivity.lastLocation = null;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
    }

    int[] savedCounters() {
        int[] values = new int[COUNTERS.length];
        // A key that is missing reads as -1, so a counter that was never saved stands out from a
        // saved 0.
        for (int i = 0; i < values.length; i++) values[i] = prefs.getInt(COUNTERS[i], -1);
        return values;
    }

    @Test
    public void stateIsLoadedAtStartAndSavedWithTheHuntsCountsOnPause() {
        SharedPreferences.Editor editor = prefs.edit()
                .putFloat("latitudeultimalocalizacion", 35.6812f).putFloat("longitudeultimalocalizacion", 139.7671f)
                .putLong("offsethoraservidor", 1234).putInt("numejecuciones", 4).putBoolean("evaluada", true)
                .putLong("tiempoRestanteDisparoTriggerMsgGaussMeter", 7000)
                .putLong("tiempoRestanteDisparoTriggerMsgDrawView", 9000);
        // Seeds the nine counters as 1 to 9, in the order of COUNTERS.
        for (int i = 0; i < COUNTERS.length; i++) editor.putInt(COUNTERS[i], i + 1);
        editor.commit();
        // Gives every data source media info, so the screen's music player accepts whatever it is
        // given under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());

        ActivityController<MainFragmentActivity> main = start().pause();
        MainFragmentActivity activity = main.get();
        assertEquals(139.7671, MainActivity.getLastLocation().getLongitude(), 1e-4);
        assertEquals(1234, MainActivity.getServerOffset());
        // The stored 4 loads as 5 because each start adds one run to the count.
        assertEquals(5, MainActivity.runCount);
        assertTrue(MainActivity.evaluated);
        assertEquals(7000, AbstractRadarView.elapsedMs);
        assertEquals(9000, GhostRadarView.remainingTimeMs);
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9}, new int[]{activity.radarLevel1Count, activity.radarLevel2Count,
                activity.radarLevel3Count, activity.cameraLevel1Count, activity.cameraLevel2Count, activity.cameraLevel3Count,
                activity.magnetoLevel1Count, activity.magnetoLevel2Count, activity.magnetoLevel3Count});

        // A photographed ghost of the second type and a heard one of the third join the totals.
        Ghost photographed = new Ghost(activity, null, -1, Ghost.HuntTypes.typeSecond, 0, null,
                new LatLng(35.68, 139.76), 0, "", "");
        photographed.captured = true;
        Ghost heard = new Ghost(activity, null, -1, Ghost.HuntTypes.typeThird, 0, null,
                new LatLng(35.68, 139.76), 0, "", "");
        heard.targeted = true;
        // A captured ghost of the second type raises the fifth counter, cameraLevel2, from 5 to 6.
        // A targeted ghost of the third type raises the ninth, magnetoLevel3, from 9 to 10. The
        // others stay 1 to 9 in the expected save.
        MainActivity.ghostController.ghostManager.addGhost(photographed);
        MainActivity.ghostController.ghostManager.addGhost(heard);
        // This changes one loaded value while the screen is paused, so the save must write 4000
        // and not the 9000 that was loaded.
        GhostRadarView.remainingTimeMs = 4000;
        // The screen is resumed and paused again after the ghosts are added, so the save on pause
        // sees them.
        main.resume().pause().stop().destroy();
        // The looping music goes with the screen.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.player).getState());

        assertArrayEquals(new int[]{1, 2, 3, 4, 6, 6, 7, 8, 10}, savedCounters());
        assertEquals("35.6812 139.7671 1234 5 true 7000 4000", prefs.getFloat("latitudeultimalocalizacion", 0) + " "
                + prefs.getFloat("longitudeultimalocalizacion", 0) + " " + prefs.getLong("offsethoraservidor", 0) + " "
                + prefs.getInt("numejecuciones", 0) + " " + prefs.getBoolean("evaluada", false) + " "
                + prefs.getLong("tiempoRestanteDisparoTriggerMsgGaussMeter", 0) + " "
                + prefs.getLong("tiempoRestanteDisparoTriggerMsgDrawView", 0));
    }

    @Test
    public void aFreshStartUsesDefaultsAndStoresNoLocationAsMinusHundred() {
        // The 99 must not survive: the test asserts that a start with nothing stored resets the
        // offset to 0.
        MainActivity.setServerOffset(99);
        ActivityController<MainFragmentActivity> main = start().pause();
        assertNull(MainActivity.getLastLocation());
        assertEquals(0, MainActivity.getServerOffset());
        assertEquals(1, MainActivity.runCount);
        assertEquals(AbstractRadarView.defaultTimeoutMs, AbstractRadarView.elapsedMs);
        assertEquals(GhostRadarView.cycleDurationMs, GhostRadarView.remainingTimeMs);
        main.stop().destroy();
        // With no location loaded, both coordinates are stored as -100.
        assertEquals(-100f, prefs.getFloat("latitudeultimalocalizacion", 0), 0f);
        assertEquals(-100f, prefs.getFloat("longitudeultimalocalizacion", 0), 0f);
        assertArrayEquals(new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, savedCounters());

        // South and west coordinates load back.
        prefs.edit().putFloat("latitudeultimalocalizacion", -34.6037f)
                .putFloat("longitudeultimalocalizacion", -58.3816f).commit();
        main = start().pause();
        assertEquals(-34.6037, MainActivity.getLastLocation().getLatitude(), 1e-4);
        assertEquals(-58.3816, MainActivity.getLastLocation().getLongitude(), 1e-4);
        main.stop().destroy();
        // This stored run count shows the second start added one to the 1 saved by the first.
        assertEquals(2, prefs.getInt("numejecuciones", 0));

        // So does a fix on the prime meridian.
        MainActivity.lastLocation = null;
        // Longitude 0 must load as a real coordinate, not as a missing location.
        prefs.edit().putFloat("latitudeultimalocalizacion", 51.4779f)
                .putFloat("longitudeultimalocalizacion", 0f).commit();
        main = start().pause();
        assertEquals(0, MainActivity.getLastLocation().getLongitude(), 0);
        main.stop().destroy();
    }
}
