/*
 * Drives the main screen's instrument views through the Hunt helper, which places ghosts, shows a
 * page by index, advances ticks and exposes the shadow sound pool. Each test presses or taps a
 * view at a point read from its own fields, advances ticks, then checks view state, played sounds,
 * the static countdowns and the activities started. The countdowns in AbstractRadarView and
 * GhostRadarView are static and saved, so one test builds a second hunt to see them survive a
 * restart. Two tests pace ticks against System.currentTimeMillis with Thread.sleep, so they take
 * real time.
 */
package com.cyredor.ghostsandspirits.views;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyredor.ghostsandspirits.Hunt;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.ResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSoundPool;

import app.ghost.Ghost;
import app.ghost.Ghost.HuntTypes;
import app.ghost.Ghost.PreferenceKeys;
import app.util.TickThread;

/** The instruments of the main screen's pages, driven through the screen as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class InstrumentsTest {

    /**
     * The hunt built by the running test; close() releases it after each test, even when an
     * assertion fails.
     */
    private Hunt hunt;

    @After
    public void close() {
        // Null when a test failed before building its hunt; in the countdown test only the second
        // hunt is still open here.
        if (hunt != null) hunt.close();
    }

    /**
     * A full tap, down then up at one point, which the toggling views (polygraph, recorder) need
     * to switch.
     */
    private static void tap(View view, float x, float y) {
        Hunt.touch(view, ACTION_DOWN, x, y);
        Hunt.touch(view, ACTION_UP, x, y);
    }

    /**
     * Sends only the down event at the centre of the needle's rectangle; the meter stays on while
     * held, so callers send ACTION_UP themselves to release it.
     */
    private static void pressNeedle(GaussMeterView meter) {
        Hunt.touch(meter, ACTION_DOWN, (meter.needleLeft + meter.needleRight) / 2f, (meter.needleTop + meter.needleBottom) / 2f);
    }

    /**
     * Down at the catcher's centre, held until the caller sends ACTION_UP.
     */
    private static void pressCatch(DrawView catcher) {
        Hunt.touch(catcher, ACTION_DOWN, catcher.centerX, catcher.centerY);
    }

    @Test
    public void heldMeterReadsTheNearestGhostEverySecondWithItsSounds() throws Exception {
        hunt = new Hunt();
        Ghost ghost = hunt.ghostNorth(HuntTypes.typeThird, 22.5);
        hunt.show(2);
        GaussMeterView meter = hunt.activity.findViewById(R.id.gaussMeter);
        ShadowSoundPool sounds = hunt.sounds();

        pressNeedle(meter);
        assertTrue(meter.isSwitchedOn());
        // The looping sound starts only once the pool reports it loaded; loop -1 repeats it until
        // it is stopped.
        sounds.notifyResourceLoaded(R.raw.gauss_on, true);
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.gauss_on).get(0).loop);
        // Captures the static on-time left, so the ticks spent below can be checked against it.
        long countdown = AbstractRadarView.elapsedMs;
        int ticks = 0;
        // Ticks until the first reading appears, capped at 50 so a meter that never reads fails
        // the assertion below instead of hanging.
        while (meter.getNivelMedido() == 0 && ticks < 50) {
            hunt.tick(1);
            ticks++;
        }
        // Score x 5 of a ghost 22 m straight ahead, its metres, direction and type.
        assertEquals(5, meter.getNivelMedido());
        assertEquals(22, meter.getMetros());
        assertEquals(0, meter.getAngulo(), 5);
        assertEquals(ghost.getType(), meter.getTipo());
        hunt.tick(1);
        assertTrue(sounds.wasResourcePlayed(R.raw.gauss_beep));

        // The ghost moves, but the reading must not change until the next once-a-second reading.
        hunt.move(ghost, 40.5);
        // At 20 ms a tick, 48 more ticks keep the old 22 m and the 49th brings the new 40 m.
        hunt.tick(48);
        assertEquals(22, meter.getMetros());
        hunt.tick(1);
        assertEquals(40, meter.getMetros());
        // Every tick costs 20 ms: the ticks before the first reading, then 1, 48 and 1 more, so
        // ticks + 50; with 10 ticks to the first reading the countdown drops by 20 × 60 = 1200 ms.
        assertEquals(countdown - 20 * (ticks + 50), AbstractRadarView.elapsedMs);

        // Releasing anywhere on the view switches the meter off.
        Hunt.touch(meter, ACTION_UP, 0, 0);
        assertFalse(meter.isSwitchedOn());
    }

    @Test
    public void catchNeedsTheCameraPermissionThenCountsTheNearGhostItDraws() throws Exception {
        // Stored camera level 4; the results screen receives 5 once the catch is counted.
        Hunt.saved().putInt(PreferenceKeys.cameraLevel3Key, 4).commit();
        hunt = new Hunt();
        Ghost ghost = hunt.ghostNorth(HuntTypes.typeThird, 22);
        hunt.show(4);
        DrawView catcher = hunt.activity.findViewById(R.id.drawView);
        // Without the camera permission a press only requests it and leaves the catcher unpowered.
        pressCatch(catcher);
        assertFalse(catcher.isPowered());
        assertArrayEquals(new String[]{Manifest.permission.CAMERA},
                shadowOf(hunt.activity).getLastRequestedPermission().requestedPermissions);
        Hunt.touch(catcher, ACTION_UP, 0, 0);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pressCatch(catcher);
        assertTrue(catcher.isPowered());
        // ceilIntervals(250) ticks cover 250 ms; the two extra ticks let the ghost be placed in
        // close range and on screen.
        hunt.tick(TickThread.ceilIntervals(250) + 2);
        assertTrue(ghost.isInCloseRange() && ghost.isOnScreen());
        assertFalse(ghost.captured);
        // Drawing the catcher onto an offscreen bitmap is the step that marks the near, on-screen
        // ghost as captured.
        catcher.draw(new Canvas(Bitmap.createBitmap(catcher.getWidth(), catcher.getHeight(), Bitmap.Config.ARGB_8888)));
        assertTrue(ghost.captured);
        Hunt.touch(catcher, ACTION_UP, 0, 0);
        assertFalse(catcher.isPowered());

        ((View) catcher.getParent()).findViewById(R.id.secondary_button).performClick();
        // The secondary button next to the catcher opens results on the camera tab with the stored
        // level raised by one, 4 to 5.
        IntentForResult results = shadowOf(hunt.activity).getNextStartedActivityForResult();
        assertEquals(ResultActivity.cameraTab, results.requestCode);
        assertEquals(5, results.intent.getIntExtra(PreferenceKeys.cameraLevel3Key, 0));
    }

    /** Both ad-gated countdowns: 20 ms a tick of on-time, locked at zero, kept so by the save. */
    @Test
    public void countdownsLockAtZeroStayLockedOnTheNextStartAndOnlyARewardRestoresThem() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Seeds both saved countdowns with a few ticks of on-time each: 60 ms for the meter, 40 ms
        // for the catcher.
        Hunt.saved().putLong("tiempoRestanteDisparoTriggerMsgGaussMeter", 60)
                .putLong("tiempoRestanteDisparoTriggerMsgDrawView", 40).commit();
        // The first start spends the seeded time; the second starts from the saved value, already
        // at or below zero.
        for (int start = 0; start < 2; start++) {
            hunt = new Hunt();
            hunt.show(2);
            GaussMeterView meter = hunt.activity.findViewById(R.id.gaussMeter);
            pressNeedle(meter);
            // On until the first tick of on-time that finds the countdown at zero, which locks it.
            hunt.tick(start == 0 ? 2 : 0);
            assertTrue(meter.isSwitchedOn());
            hunt.tick(1);
            assertFalse(meter.isSwitchedOn());
            // The static countdown stays at or below zero, and the save carries that to the next
            // start.
            assertTrue(AbstractRadarView.elapsedMs <= 0);
            Hunt.touch(meter, ACTION_UP, 0, 0);
            // A new press while locked does not switch the meter on.
            pressNeedle(meter);
            assertFalse(meter.isSwitchedOn());
            Hunt.touch(meter, ACTION_UP, 0, 0);

            hunt.show(4);
            DrawView catcher = hunt.activity.findViewById(R.id.drawView);
            pressCatch(catcher);
            // The catcher's seeded 40 ms allows one tick on the first start and none on the
            // second.
            hunt.tick(start == 0 ? 1 : 0);
            assertTrue(catcher.isPowered());
            hunt.tick(1);
            assertFalse(catcher.isPowered());
            assertTrue(GhostRadarView.remainingTimeMs <= 0);
            Hunt.touch(catcher, ACTION_UP, 0, 0);
            pressCatch(catcher);
            assertFalse(catcher.isPowered());
            Hunt.touch(catcher, ACTION_UP, 0, 0);
            // Each start adds two ad requests, one per instrument, so the count is 2 after the
            // first start and 4 after the second.
            assertEquals(2 * start + 2, Hunt.adRequests());
            // Closing the first hunt saves the locked countdowns before the second start; @After
            // closes the second.
            if (start == 0) hunt.close();
        }
        // Only a reward, which the ads stand-in never gives, restores a countdown.
        GaussMeterView meter = hunt.activity.findViewById(R.id.gaussMeter);
        // A reward of 10 sets the countdown to 10 × 1000 = 10000 ms.
        meter.onRewardEarned(10);
        assertEquals(10000, AbstractRadarView.elapsedMs);
        DrawView catcher = hunt.activity.findViewById(R.id.drawView);
        catcher.onRewardEarned(10);
        pressCatch(catcher);
        hunt.tick(1);
        assertTrue(catcher.isPowered());
        // One tick of on-time takes 20 ms off the catcher's 10000.
        assertEquals(9980, GhostRadarView.remainingTimeMs);
    }

    @Test
    public void polygraphTogglesWithItsButtonSoundAndSwingsToTheZoneLevel() throws Exception {
        hunt = new Hunt();
        hunt.ghostNorth(HuntTypes.typeThird, 22);
        hunt.show(1);
        PoligrafoView polygraph = hunt.activity.findViewById(R.id.poligrafoView);
        ShadowSoundPool sounds = hunt.sounds();

        // Tapping the button point switches the view and the game's polygraph flag together and
        // plays the button sound.
        tap(polygraph, polygraph.buttonX, polygraph.buttonY);
        assertTrue(polygraph.isPowered());
        assertTrue(hunt.game().isPoligrafoActive());
        assertTrue(sounds.wasResourcePlayed(R.raw.boton));

        // The controller measures the zones every 3 s of the device clock.
        long start = System.currentTimeMillis();
        // Waits up to 4 s of real time, since the measurement follows the device clock rather than
        // the ticks.
        while (polygraph.getNivelMedido() == 0 && System.currentTimeMillis() - start < 4000) {
            hunt.tick(1);
            Thread.sleep(20);
        }
        assertEquals(5, polygraph.getNivelMedido());
        // 150 ms of ticks lets the needle swing out toward the level.
        hunt.tick(TickThread.ceilIntervals(150));
        float swing = polygraph.getAnguloAguja();
        // At level 5 the swing's size stays between 8 and 50 degrees, on either side.
        assertTrue(Math.abs(swing) >= 8 && Math.abs(swing) <= 50);
        // The newest sample is the elongation computed from the current needle angle.
        assertEquals(polygraph.elongationFromAngle(swing), polygraph.samples.snapshot()[0], 0.001f);

        tap(polygraph, polygraph.buttonX, polygraph.buttonY);
        assertFalse(polygraph.isPowered());
        assertFalse(hunt.game().isPoligrafoActive());
    }

    @Test
    public void magnetophoneSwitchesTheLoopingNoiseAndOpensTheFirstResults() throws Exception {
        hunt = new Hunt();
        hunt.show(0);
        MagnetophoneView recorder = hunt.activity.findViewById(R.id.magneto);
        ShadowSoundPool sounds = hunt.sounds();

        // A tap at the touch centre switches the recorder and the game's sound flag together.
        tap(recorder, recorder.touchCenterX, recorder.touchCenterY);
        assertTrue(recorder.isPowered());
        assertTrue(hunt.game().isSoundActive());
        assertTrue(sounds.wasResourcePlayed(R.raw.boton));
        sounds.notifyResourceLoaded(R.raw.ruido, true);
        assertEquals(-1, sounds.getResourcePlaybacks(R.raw.ruido).get(0).loop);
        tap(recorder, recorder.touchCenterX, recorder.touchCenterY);
        assertFalse(recorder.isPowered());
        assertFalse(hunt.game().isSoundActive());

        // The results button starts ResultActivity for a result, naming the magnetophone tab in
        // the summary extra.
        hunt.activity.findViewById(R.id.SeeResults).performClick();
        IntentForResult results = shadowOf(hunt.activity).getNextStartedActivityForResult();
        assertEquals(ResultActivity.class.getName(), results.intent.getComponent().getClassName());
        assertEquals(ResultActivity.magnetoTab, results.intent.getIntExtra(PreferenceKeys.summaryKey, 0));
    }

    @Test
    public void meterBeepsFasterTheHigherItsLevel() throws Exception {
        hunt = new Hunt();
        hunt.show(2);
        GaussMeterView meter = hunt.activity.findViewById(R.id.gaussMeter);
        // One-element array so the anonymous listener can count into it.
        final int[] beeps = new int[1];
        meter.setOnCustomEventListener(new AbstractRadarView.PowerListener() {
            public void onPowerStateChanged() {
            }

            public void onBeep() {
                beeps[0]++;
            }
        });
        pressNeedle(meter);
        // At level 1 one beep falls in 500 ms, at level 5 three or more, at level 0 none.
        assertEquals(1, beepsFor(meter, 1, beeps));
        assertTrue(beepsFor(meter, 5, beeps) >= 3);
        assertEquals(0, beepsFor(meter, 0, beeps));
    }

    /** Beeps in 500 ms of the device clock with the meter held at the level. */
    private static int beepsFor(GaussMeterView meter, int level, int[] beeps) throws InterruptedException {
        // Fixes the level, resets the count, then calls onTick(20) about every 20 ms for 500 ms,
        // roughly 25 ticks.
        meter.setNivelMedido(level);
        beeps[0] = 0;
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - start < 500) {
            meter.onTick(20);
            Thread.sleep(20);
        }
        return beeps[0];
    }
}
