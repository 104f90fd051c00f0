/*
 * Test helper that builds the main screen and takes manual control of its game loop. A sync stamp
 * is saved before the screen starts, and its sampling thread is stopped right after setup. From
 * then on the only frames come from tick, so time in the controller moves only when a test says
 * so. The other helpers reach the static GhostController through the activity. They feed it
 * location fixes, place and tune ghosts, and read its sound pool and logged ad requests.
 */
package com.cyredor.ghostsandspirits;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

import app.ghost.Ghost;
import controller.GhostController;
import controller.RadarState;

/**
 * The main screen started from an intent as the launcher starts it, with its tick thread stopped
 * so that a test drives the controller's ticks itself (20 ms each, as the thread does).
 */
public class Hunt {

    public static final double LAT = 40.4168, LON = -3.7038;

    public final ActivityController<MainFragmentActivity> screen;
    public final MainFragmentActivity activity;
    public final Location fix = new Location(LocationManager.GPS_PROVIDER);

    /** Saved state for the next start; a recent sync stamp keeps the controller off the time server. */
    public static SharedPreferences.Editor saved() {
        // Returns the editor uncommitted, so callers can add keys of their own but must commit it
        // themselves.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit()
                .putLong("stamp_ult_intento_horaservidor", System.currentTimeMillis());
    }

    public Hunt() {
        // The commit happens before the build because the screen reads its preferences while it
        // starts.
        saved().commit();
        Context app = RuntimeEnvironment.getApplication();
        screen = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(app, MainFragmentActivity.class)).setup();
        activity = screen.get();
        // The thread is stopped only after setup has started it, so afterwards onFrame runs only
        // from tick and never on a second thread.
        activity.stopSamplingThread();
        fix.setLatitude(LAT);
        fix.setLongitude(LON);
        fix.setAccuracy(5);
    }

    public GhostController game() {
        // This is a static field of MainActivity, not a member of this screen's instance.
        return MainActivity.ghostController;
    }

    public void show(int page) {
        ActionBar bar = activity.getSupportActionBar();
        bar.selectTab(bar.getTabAt(page));
        // Idling the main looper runs the page change posted by the tab selection before the
        // caller inspects it.
        idle();
    }

    public void tick(int ticks) {
        // Each call passes 20 ms, so tick(50) advances the controller by one second of frame time.
        for (int i = 0; i < ticks; i++) activity.onFrame(20);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix from the location manager, taken by the controller as its periodic update takes it. */
    public void locate() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // Stamping the fix with the current wall-clock time keeps it recent when the controller
        // compares it with now.
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        idle();
        game().updateCurrentLocation();
    }

    /**
     * Locates the user, ticks the controller's start-up until it spawns its ghosts and sets their
     * segment as the manager does: one ghost of the type stands still and visible metres north of
     * the user, the others' windows lie in the past.
     */
    public Ghost ghostNorth(int type, double metres) throws InterruptedException {
        // The controller rebuilds its scenario when a segment ends: start well inside one.
        long left = RadarState.segmentMillis - System.currentTimeMillis() % RadarState.segmentMillis;
        // For example, with 3000 ms left in the current segment the helper sleeps 3050 ms and
        // starts just past the boundary, with a whole segment ahead.
        if (left < 6000) Thread.sleep(left + 50);
        locate();
        // Gives the start-up at most 20 frames, 400 ms of controller time, to produce its ghost
        // list.
        for (int i = 0; i < 20 && game().getGhostManager().getGhosts() == null; i++) tick(1);
        long now = System.currentTimeMillis();
        Ghost found = null;
        for (Ghost ghost : game().getGhostManager().getGhosts()) {
            boolean chosen = found == null && ghost.getType() == type;
            // Only the first ghost of the requested type gets a window that is open now and lasts
            // ten more minutes. Every other ghost's window ran from 20 s ago to 10 s ago.
            ghost.setStartTime(chosen ? now - 1000 : now - 20000);
            ghost.setEndTime(chosen ? now + 600000 : now - 10000);
            ghost.setVisiblePercentStart(0);
            ghost.setVisiblePercentEnd(1);
            ghost.markEnded();
            if (chosen) found = ghost;
        }
        move(found, metres);
        return found;
    }

    public void move(Ghost ghost, double metresNorth) {
        Location at = new Location("");
        // Dividing by 111195 turns metres into degrees added to latitude; for example, 100 m north
        // adds about 0.0009 degrees.
        at.setLatitude(LAT + metresNorth / 111195d);
        at.setLongitude(LON);
        ghost.setOriginLocation(at);
        ghost.moveTo(at);
        ghost.setSpeed(0);
        ghost.updateTime(System.currentTimeMillis());
    }

    public ShadowSoundPool sounds() throws Exception {
        // Reads the private soundPool field by reflection; renaming that field makes this throw
        // NoSuchFieldException.
        Field pool = game().soundManager.getClass().getDeclaredField("soundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(game().soundManager));
    }

    /** Rewarded ads asked for: the stand-in answers each with a failed load, which is logged. */
    public static long adRequests() {
        idle();
        // The count covers every matching line logged so far in the test, so callers compare it
        // before and after an action.
        return ShadowLog.getLogsForTag(MainActivity.TAG).stream()
                .filter(log -> log.msg.startsWith("RewardedAd failed")).count();
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void close() {
        screen.pause().stop().destroy();
    }
}
