/*
 * Robolectric tests of the main screen's pages, each building its own Hunt that the @After method
 * closes. They check that tabs, pager and page activity stay in step, and that the map centres and
 * the radar sweeps only while shown. They check that the camera opens on its own thread only with
 * permission and a camera, and is released on pause even when the open is late. Finally, they
 * check that the rate prompt's two buttons either open the store page or just close.
 */
package app.ui;

import static android.view.MotionEvent.ACTION_DOWN;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RadialGradient;
import android.hardware.Camera;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyredor.ghostsandspirits.Hunt;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.ResultActivity;
import com.cyredor.ghostsandspirits.views.AbstractRadarView;
import com.cyredor.ghostsandspirits.views.RadarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;

import app.ghost.Ghost.HuntTypes;
import app.ghost.Ghost.PreferenceKeys;
import app.util.TickThread;

/** The pages of the main screen: tabs and pager, the map, the camera preview, the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    private Hunt hunt;

    @After
    public void close() {
        // Null when a test never built a Hunt or already disposed of it.
        if (hunt != null) hunt.close();
    }

    /**
     * Reaches the adapter through the pager view, so the tests use the very fragments the screen
     * shows.
     */
    private MainPagerAdapter pages() {
        return (MainPagerAdapter) ((ViewPager) hunt.activity.findViewById(R.id.pager)).getAdapter();
    }

    /**
     * Exactly one page may be active. The map page reports this through mapVisible, the others
     * through visible; index 3 is the map and 4 the camera.
     */
    private void assertShown(int page) {
        MainPagerAdapter pages = pages();
        assertEquals(page == 0, pages.getMagnetophoneFragment().visible);
        assertEquals(page == 1, pages.getPoligrafoFragment().visible);
        assertEquals(page == 2, pages.getScanFragment().visible);
        assertEquals(page == 3, pages.getOsmFragment().mapVisible);
        assertEquals(page == 4, pages.getCameraFragment().visible);
    }

    @Test
    public void tabsAndPagerFollowEachOtherAndOnlyTheShownPageRuns() {
        hunt = new Hunt();
        ViewPager pager = hunt.activity.findViewById(R.id.pager);
        assertShown(0);
        hunt.show(2);
        assertEquals(2, pager.getCurrentItem());
        assertShown(2);
        // A touch at 27% of the meter's width on page 2 starts the countdown read below.
        View meter = hunt.activity.findViewById(R.id.gaussMeter);
        Hunt.touch(meter, ACTION_DOWN, meter.getWidth() * 0.27f, meter.getHeight() * 0.5f);
        long countdown = AbstractRadarView.elapsedMs;
        hunt.tick(5);
        // Five ticks take 100 off the static elapsedMs while page 2 runs.
        assertEquals(countdown - 100, AbstractRadarView.elapsedMs);

        pager.setCurrentItem(1);
        Hunt.idle();
        assertEquals(1, hunt.activity.getSupportActionBar().getSelectedNavigationIndex());
        assertShown(1);
        hunt.tick(5);
        // After moving to page 1, further ticks leave elapsedMs unchanged, so page 2 has stopped.
        assertEquals(countdown - 100, AbstractRadarView.elapsedMs);

        // A page made active out of turn is put back in step with the pager.
        pages().getScanFragment().onVisibleChanged(true);
        // setupFragments replays the pager's page as a tab selection, so page 2 must be switched
        // off again.
        hunt.activity.setupFragments();
        assertShown(1);
        hunt.tick(5);
        assertEquals(countdown - 100, AbstractRadarView.elapsedMs);
    }

    @Test
    public void mapCentresOnTheUserSweepsWhileShownAndItsOverlayDrawsTheGhosts() throws Exception {
        hunt = new Hunt();
        hunt.ghostNorth(HuntTypes.typeThird, 22.5);
        hunt.show(3);
        // Showing the map page asks for the storage permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(hunt.activity).getLastRequestedPermission().requestedPermissions);
        MapView map = hunt.activity.findViewById(R.id.mapview);
        RadarView radar = hunt.activity.findViewById(R.id.radarView);

        // The controller hands its location to the map every 3 s of the device clock.
        long start = System.currentTimeMillis();
        // Polls for up to 4 s of real time, since centring follows the device clock rather than
        // ticks.
        while (Math.abs(map.getMapCenter().getLatitude() - Hunt.LAT) > 1e-5
                && System.currentTimeMillis() - start < 4000) {
            hunt.tick(1);
            Thread.sleep(20);
            Hunt.idle();
        }
        IGeoPoint centre = map.getMapCenter();
        assertEquals(Hunt.LAT, centre.getLatitude(), 1e-5);
        assertEquals(Hunt.LON, centre.getLongitude(), 1e-5);

        float angle = radar.getAngulo();
        // While the map page is shown, the sweep both redraws the radar and moves its angle.
        assertTrue(sweepRedraws(radar));
        assertNotEquals(angle, radar.getAngulo(), 0.1f);
        hunt.show(2);
        // Once the map page is hidden, the same ticks no longer invalidate the radar.
        assertFalse(sweepRedraws(radar));
        hunt.show(3);

        Canvas canvas = new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888));
        map.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        // A ghost is drawn as a circle of 30 scaled pixels filled with a RadialGradient; any drawn
        // circle with both marks it as found.
        float ghostRadius = 30 * hunt.activity.getResources().getDisplayMetrics().scaledDensity;
        boolean ghostDrawn = false;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
            ghostDrawn |= circle.radius == ghostRadius && circle.paint.getShader() instanceof RadialGradient;
        }
        assertTrue(ghostDrawn);
        Projection projection = map.getProjection();
        GeoPoint middle = (GeoPoint) projection.fromPixels(radar.getxCenter(), radar.getyCenter());
        GeoPoint edge = (GeoPoint) projection.fromPixels(radar.getxCenter() - (int) radar.getrExterior(), radar.getyCenter());
        assertTrue(radar.getMetrosAlcanceRadar() > 0);
        // The radar's range in metres must equal the map distance from its centre pixel to the
        // left end of its outer ring, within 0.5 m.
        assertEquals(middle.distanceToAsDouble(edge), radar.getMetrosAlcanceRadar(), 0.5);

        View page = (View) map.getParent();
        page.findViewById(R.id.secondary_button).performClick();
        IntentForResult results = shadowOf(hunt.activity).getNextStartedActivityForResult();
        // The secondary button starts ResultActivity for the radar tab.
        assertEquals(ResultActivity.radarTab, results.intent.getIntExtra(PreferenceKeys.summaryKey, 0));
        hunt.game().setRadarSweepEnabled(false);
        // With the sweep turned off, the main button turns it back on, so the radar redraws again.
        page.findViewById(R.id.main_button).performClick();
        assertTrue(sweepRedraws(radar));
    }

    /**
     * Clears the radar's invalidated flag, ticks TickThread.ceilIntervals(50) times, lets the main
     * looper run, and reports whether the radar asked to be redrawn.
     */
    private boolean sweepRedraws(RadarView radar) {
        shadowOf(radar).clearWasInvalidated();
        hunt.tick(TickThread.ceilIntervals(50));
        Hunt.idle();
        return shadowOf(radar).wasInvalidated();
    }

    @Test
    public void previewOpensTheCameraOnItsThreadOnlyWithPermissionAndACamera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        hunt = new Hunt();
        // A camera exists but the permission was not granted, so nothing opens within 200 ms.
        assertNull(awaitCamera(pages().getCameraFragment(), 200));
        hunt.close();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        hunt = new Hunt();
        CameraFragment page = pages().getCameraFragment();
        // With the permission granted, the camera opens on its own thread; the wait allows up to 3
        // s.
        Camera camera = awaitCamera(page, 3000);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(camera, page.cameraPreview.camera);
        // The preview turns the camera's landscape frames upright: a portrait surface takes the
        // landscape size of its own ratio.
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).initSupportedPreviewSizes();
        shadowOf(parameters).addSupportedPreviewSize(1280, 720);
        shadowOf(parameters).addSupportedPreviewSize(640, 480);
        camera.setParameters(parameters);
        // A 480 x 640 portrait surface has a 3:4 ratio, so of the two sizes the 4:3 one, 640 x
        // 480, is chosen over 1280 x 720.
        page.cameraPreview.surfaceChanged(null, 0, 480, 640);
        assertEquals(640, camera.getParameters().getPreviewSize().width);
        assertEquals(480, camera.getParameters().getPreviewSize().height);
        assertTrue(shadowOf(camera).isPreviewing());
        hunt.screen.pause();
        // Pausing releases the camera and clears the page's reference to it.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(page.camera);
        hunt.screen.stop().destroy();

        ShadowCamera.clearCameraInfo();
        hunt = new Hunt();
        // With no camera info registered, no camera opens even with the permission granted.
        assertNull(awaitCamera(pages().getCameraFragment(), 200));
    }

    @Test
    public void aPauseBeforeTheQueuedOpenHasRunStillReleasesTheCamera() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        hunt = new Hunt();
        CameraFragment page = pages().getCameraFragment();
        assertNotNull(awaitCamera(page, 3000));
        // The first pause releases the camera opened at start, so the resume below has to queue a
        // fresh open.
        hunt.screen.pause();
        Field lock = CameraFragment.class.getDeclaredField("cameraLock");
        lock.setAccessible(true);
        // Holding the lock keeps the camera thread's open waiting until after the pause.
        synchronized (lock.get(page)) {
            hunt.screen.resume();
            hunt.screen.pause();
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Waits for up to 3 s for each camera thread to finish the late open.
            if (thread.getName().equals("CameraBg")) thread.join(3000);
        }
        Hunt.idle();
        // The late open must see the pause and leave no camera behind.
        assertNull(page.camera);
        hunt.screen.stop().destroy();
        // The screen is already destroyed, so the @After method must skip close.
        hunt = null;
    }

    /**
     * Polls every 10 ms, letting the main looper deliver posted results, until both the page and
     * its preview hold a camera or time runs out. It returns page.camera, which may still be null.
     */
    private static Camera awaitCamera(CameraFragment page, long millis) throws InterruptedException {
        long start = System.currentTimeMillis();
        while ((page.camera == null || page.cameraPreview.camera == null) && System.currentTimeMillis() - start < millis) {
            Thread.sleep(10);
            Hunt.idle();
        }
        return page.camera;
    }

    @Test
    public void ratePromptYesOpensTheProStorePageAndNoJustCloses() {
        hunt = new Hunt();
        hunt.show(2);
        // Intents started so far are cleared, so the next one read comes only from the prompt.
        shadowOf(hunt.activity).clearNextStartedActivities();
        hunt.activity.findViewById(R.id.rating).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button must start an ACTION_VIEW intent for the store page of the pro
        // package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Hunt.idle();
        Intent store = shadowOf(hunt.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.cyredor.ghostsandspiritspro",
                store.getDataString());

        hunt.show(4);
        shadowOf(hunt.activity).clearNextStartedActivities();
        // The same prompt opens from the camera page's own button.
        hunt.activity.findViewById(R.id.openRatePopup).performClick();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Hunt.idle();
        assertFalse(prompt.isShowing());
        // The negative button only dismisses the prompt and starts no activity.
        assertNull(shadowOf(hunt.activity).getNextStartedActivity());
    }
}
