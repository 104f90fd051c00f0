/*
 * Drives GhostController through its numbered states, either by starting MainFragmentActivity and
 * feeding simulated location fixes to its tick thread, or by calling onTick directly on
 * controllers built in the test. Its static helpers, also used by OrientationTrackerTest, start
 * the activity, build locations and deliver a fix after moving the system clock two seconds. Tests
 * set controller fields (currentState waits, startTime, simulationOffset, ghostManager) to skip
 * waits and place ghosts, then check location, simulation time, ghost count, zone level and
 * vibration length. MainActivity's static stored location is cleared before each test because it
 * changes which fallback the controller picks.
 */
package controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.MainFragmentActivity;
import com.cyredor.ghostsandspirits.views.RadarItemOverlay;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import app.ghost.Ghost;
import app.ghost.GhostManager;
import geo.utm.GeoUtils;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The main screen's tick thread drives the controller: fix, time, scenario, ghosts, zones. */
@RunWith(RobolectricTestRunner.class)
public class GhostControllerTest {

    /**
     * The fix used throughout; the scenario and its ghosts are built around it.
     */
    static final double LAT = 40.4168, LON = -3.7038;

    @Before
    public void forgetStoredLocation() {
        // Static, so a location stored by an earlier test would be picked up as a fallback.
        MainActivity.lastLocation = null;
    }

    /**
     * setup() runs create, start and resume, so the controller's tick thread is running on return.
     */
    public static ActivityController<MainFragmentActivity> start() {
        Context app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(MainFragmentActivity.class, new Intent(app, MainFragmentActivity.class)).setup();
    }

    static Location loc(double lat, double lon) {
        return loc("", lat, lon);
    }

    static Location loc(String provider, double lat, double lon) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    /** A fix two seconds after the previous one (the listeners' shortest interval). */
    static void fix(String provider, double lat, double lon, float accuracy) {
        // Moving the clock first gives each fix a later elapsed-realtime stamp than the one
        // before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Location l = loc(provider, lat, lon);
        l.setAccuracy(accuracy);
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(l);
        // Idling the main looper runs the location listeners before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix in Madrid, then the tick thread runs to state 5 (skipping the 10 s wait for the time server). */
    static GhostController runToSimulation() throws InterruptedException {
        fix(LocationManager.GPS_PROVIDER, LAT, LON, 8);
        GhostController g = MainActivity.ghostController;
        // Polls every 10 ms for up to 20 s of real time, since the tick thread advances the states
        // on its own.
        for (long until = System.currentTimeMillis() + 20000; g.currentState < 5 && System.currentTimeMillis() < until; ) {
            // State 3 waits 10 s for the time server; moving startTime back 10001 ms makes that
            // wait already over.
            if (g.currentState == 3) g.startTime = System.currentTimeMillis() - 10001;
            Thread.sleep(10);
        }
        assertEquals(5, g.currentState);
        return g;
    }

    @Test
    public void aFixTakesTheControllerToARunningScenarioAroundIt() throws Exception {
        ActivityController<MainFragmentActivity> main = start();
        try {
            GhostController g = runToSimulation();
            main.pause();
            assertEquals(LAT, g.getCurrentLocation().getLatitude(), 1e-9);
            assertEquals(LON, MainActivity.getLastLocation().getLongitude(), 1e-9);
            // Simulation time within one minute of the device clock.
            assertEquals(System.currentTimeMillis(), g.simulationTime.getTimeInMillis(), 60000);
            assertEquals(LAT, g.scenario.getCenterLocation().getLatitude(), 1e-9);
            assertEquals(12, g.getGhosts().size());
            // All 12 ghosts lie within 505 m of the fix.
            for (Ghost ghost : g.ghostManager.getGhosts()) assertTrue(ghost.getDistanceTo(g.getCurrentLocation()) <= 505);
            assertTrue(g.mapView.getOverlays().get(g.mapView.getOverlays().size() - 1) instanceof RadarItemOverlay);
            // State 5 hands over to 6 after a second, and 6 returns to 5.
            g.startTime -= 1001;
            g.onTick(20);
            assertEquals(6, g.currentState);
            g.onTick(20);
            assertEquals(5, g.currentState);
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void standingOnAVisibleGhostOfTheThirdTypeRaisesTheZoneToFive() throws Exception {
        ActivityController<MainFragmentActivity> main = start();
        try {
            GhostController g = runToSimulation();
            main.pause();
            // The simulation clock moves into the window of the last ghost, one of the third type.
            Ghost target = g.ghostManager.getGhosts().get(11);
            assertEquals(Ghost.HuntTypes.typeThird, target.getType());
            // Sets the offset so the simulation clock reads the middle of the ghost's visible
            // window: now minus the midpoint of its visible start and end.
            g.simulationOffset = System.currentTimeMillis() - (target.getVisibleStartTime() + target.getVisibleEndTime()) / 2;
            // Resuming lets the tick thread run with the new offset for 700 ms before the fix
            // arrives.
            main.resume();
            Thread.sleep(700);
            Location spot = target.getMapLocation();
            fix(LocationManager.NETWORK_PROVIDER, spot.getLatitude(), spot.getLongitude(), 5);
            for (long until = System.currentTimeMillis() + 5000; g.getTargetLevel() != 5 && System.currentTimeMillis() < until; ) {
                Thread.sleep(20);
            }
            main.pause();
            assertEquals(5, g.getTargetLevel());
            assertEquals(5, g.poligrafoView.getNivelMedido());
            long ms = shadowOf((Vibrator) main.get().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
            // A level 5 zone vibrates for 500 to 999 ms.
            assertTrue("vibrated " + ms, ms >= 500 && ms < 1000);
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void zoneLevelIsTheInnermostZoneHoldingAVisibleGhost() {
        // Paused at once, so the test calls updateZones itself.
        ActivityController<MainFragmentActivity> main = start().pause();
        try {
            GhostController g = MainActivity.ghostController;
            Context context = main.get();
            Location user = loc(LAT, LON);
            g.currentLocation = user;
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            long now = System.currentTimeMillis();
            // per case: {metres, type, visible} of each ghost, then level, shortest and longest vibration
            int[][][] cases = {
                    {{40, 3, 1}, {30, 1, 1}, {5, 500, 999}}, {{45, 2, 1}, {80, 3, 1}, {4, 250, 499}},
                    {{49, 1, 1}, {10, 3, 0}, {3, 250, 499}}, {{90, 3, 1}, {20, 2, 0}, {2, 31, 92}},
                    {{450, 3, 1}, {1, 0, 0}}, {{600, 3, 1}, {5, 3, 0}, {0, 0, 0}}};
            // Each case gets a new GhostManager so ghosts do not pile up; the first case, a
            // visible third-type ghost at 40 m, gives level 5 and 500 to 999 ms of vibration.
            for (int[][] c : cases) {
                g.ghostManager = new GhostManager(context);
                for (int i = 0; i < c.length - 1; i++) {
                    Ghost ghost = new Ghost(context, null, -1, c[i][1], 0, null,
                            GeoUtils.destination(user, c[i][0], 30), now, "", "");
                    ghost.setStartTime(now - 1000);
                    ghost.setEndTime(now + 1000);
                    // The window is now ± 1 s, so now is at 50%: a start of 0 makes the ghost
                    // visible now, 0.9 hides it until near the end.
                    ghost.setVisiblePercentStart(c[i][2] == 1 ? 0f : 0.9f);
                    ghost.setVisiblePercentEnd(1f);
                    ghost.updateTime(now);
                    g.ghostManager.addGhost(ghost);
                }
                int[] expected = c[c.length - 1];
                // vibrate(1) first, so a case with no zone leaves the recorded length at 1 ms,
                // which the zero-length check expects.
                g.vibrate(1);
                g.updateZones();
                assertEquals(expected[0], g.getTargetLevel());
                long ms = shadowOf(vibrator).getMilliseconds();
                assertTrue("level " + expected[0] + " vibrated " + ms,
                        expected[2] == 0 ? ms == 1 : ms >= expected[1] && ms <= expected[2]);
            }
        } finally {
            main.stop().destroy();
        }
    }

    @Test
    public void withoutAFixOrATimeReplyTheControllerFallsBack() {
        TestScheduler silentServer = new TestScheduler();
        // The IO scheduler becomes a TestScheduler that is never advanced, so the time-server
        // request never replies.
        RxJavaPlugins.setIoSchedulerHandler(s -> silentServer);
        ActivityController<MainFragmentActivity> main = start().pause();
        try {
            GhostController running = MainActivity.ghostController;
            // {stored, last known, expected}: the stored location, the last known one, fixed coordinates
            double[][][] cases = {{{-34.6, -58.4}, {51.5, -0.1}, {-34.6, -58.4}},
                    {null, {51.5, -0.1}, {51.5, -0.1}}, {null, null, {45.515010, 25.367111}}};
            for (double[][] c : cases) {
                MainActivity.lastLocation = c[0] == null ? null : loc(c[0][0], c[0][1]);
                // A fresh controller sharing the running map fragment, advanced only by the test's
                // onTick calls.
                GhostController g = new GhostController(main.get());
                g.setMapFragment(running.mapFragment);
                g.setLastKnownLocation(c[1] == null ? null : loc(c[1][0], c[1][1]));
                while (g.currentState != 2) g.onTick(20);
                // One more tick shows state 2 holds while there is no location.
                g.onTick(20);
                assertEquals(2, g.currentState);
                assertNull(g.getCurrentLocation());
                // Once 30 s have passed, the next tick picks a fallback location and moves to
                // state 3.
                g.startTime -= 30001;
                g.onTick(20);
                assertEquals(3, g.currentState);
                assertEquals(c[2][0], g.getCurrentLocation().getLatitude(), 1e-9);
                assertEquals(c[2][1], g.getCurrentLocation().getLongitude(), 1e-9);
            }

            // A stored offset asks the time server; with no reply state 3 waits 10 s, then the
            // device clock runs with the stored offset.
            GhostController g = new GhostController(main.get());
            g.setMapFragment(running.mapFragment);
            g.setMapView(running.mapView);
            g.setFineLocation(loc(LAT, LON), 0);
            // A stored offset of 250 ms, and an attempt stamp of 0 puts the last try long ago, so
            // a request goes out.
            MainActivity.setServerOffset(250);
            MainActivity.lastAttemptStamp = 0;
            while (g.currentState != 3) g.onTick(20);
            g.onTick(20);
            g.onTick(20);
            assertEquals(3, g.currentState);
            // Sending the request records the attempt time.
            assertEquals(System.currentTimeMillis(), MainActivity.getLastAttemptStamp(), 5000);
            g.startTime -= 10001;
            g.onTick(20);
            g.onTick(20);
            assertEquals(5, g.currentState);
            // With no reply the simulation runs on the device clock minus the stored 250 ms.
            assertEquals(System.currentTimeMillis() - 250, g.simulationTime.getTimeInMillis(), 1000);

            // No stored offset and a try within the hour: no request, the device clock at once.
            // Before that, state 1 holds until the map fragment is there.
            g = new GhostController(main.get());
            // Without a map fragment the controller stays in state 1.
            g.onTick(20);
            g.onTick(20);
            assertEquals(1, g.currentState);
            g.setMapFragment(running.mapFragment);
            g.setFineLocation(loc(LAT, LON), 0);
            MainActivity.setServerOffset(0);
            // The last try 600000 ms, ten minutes, ago falls within the hour, so no request is
            // made.
            MainActivity.lastAttemptStamp = System.currentTimeMillis() - 600000;
            while (g.currentState != 3) g.onTick(20);
            g.onTick(20);
            assertFalse(g.timeSynced);
            // Without a sync, state 3 moves straight to 4 on one tick.
            assertEquals(4, g.currentState);
        } finally {
            RxJavaPlugins.reset();
            main.stop().destroy();
        }
    }
}
