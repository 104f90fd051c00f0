/*
 * Checks what the tracker delivers to GhostController: compass and tilt readings from the
 * registered sensors, coarse and fine fixes from the location providers, and one settings dialog
 * each for disabled GPS and Wi-Fi. The sensors are added to the shadow SensorManager before the
 * activity starts, so they exist when the tracker registers its listeners. Readings reach the map
 * only after the main looper runs, so the test idles it and sleeps until the map has turned. The
 * location helpers come from GhostControllerTest.
 */
package controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.MainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** What the tracker hands the controller: location fixes, compass and tilt readings. */
@RunWith(RobolectricTestRunner.class)
public class OrientationTrackerTest {

    @Test
    public void fixesAndReadingsReachTheControllerAndEachSettingsDialogShowsOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPS and Wi-Fi are both off before start, which accounts for the two settings dialogs.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(compass);
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnet);
        ActivityController<MainFragmentActivity> main = GhostControllerTest.start();
        try {
            // A pause and resume brings the checks round again; the count staying at 2 shows
            // neither dialog repeats.
            main.pause().resume();
            assertEquals(2, ShadowAlertDialog.getShownDialogs().size());

            GhostController g = MainActivity.ghostController;
            // A network fix with 30 m accuracy, under the 50 m limit, so it becomes the coarse
            // location.
            GhostControllerTest.fix(LocationManager.NETWORK_PROVIDER, 35.6812, 139.7671, 30);
            // The orientation sensor's first value, 90, is the compass azimuth.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(compass).setValues(new float[]{90f, 0f, 0f}).setTimestamp(1).build());
            // Upright, facing north, tilted 45 degrees back.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(gravity).setValues(new float[]{0f, 6.94f, 6.94f}).setTimestamp(2).build());
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(magnet).setValues(new float[]{0f, 30f, -30f}).setTimestamp(3).build());
            // The controller turns the map to the compass heading corrected by the declination.
            for (int i = 0; i < 100 && g.mapView.getMapOrientation() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            main.pause();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(139.7671, g.coarseLocation.getLongitude(), 1e-9);
            assertEquals(90f, g.compassGeoAzimuth, 0.1f);
            assertTrue(g.declination < -5);
            // The map orientation equals the declination minus 90, taken modulo 360; the double
            // modulo brings negative values into 0 to 360.
            assertEquals(0, ((g.mapView.getMapOrientation() - g.declination + 90) % 360 + 360) % 360, 0.1);
            assertTrue(g.deviceOrientationEnabled);
            // The tilt travels as the third value (the camera view's inclination), the lean as the first.
            assertEquals(-45f, g.deviceRoll, 1f);
            assertEquals(0f, g.devicePitch, 1f);
            main.resume();
            assertEquals(2, ShadowAlertDialog.getShownDialogs().size());
        } finally {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void coarseFixesNeedFiftyMetresAndAPoorFineFixEndsFineUpdates() throws Exception {
        ActivityController<MainFragmentActivity> main = GhostControllerTest.start();
        try {
            GhostController g = MainActivity.ghostController;
            // 51 m is refused and 50 m accepted, so the 50 m limit is inclusive.
            GhostControllerTest.fix(LocationManager.NETWORK_PROVIDER, 48.8566, 2.3522, 51);
            assertNull(g.coarseLocation);
            GhostControllerTest.fix(LocationManager.NETWORK_PROVIDER, 48.8576, 2.3522, 50);
            assertEquals(48.8576, g.coarseLocation.getLatitude(), 1e-9);
            // Even a 1500 m GPS fix is stored as fine, but its poor accuracy removes the GPS
            // update listener.
            GhostControllerTest.fix(LocationManager.GPS_PROVIDER, 48.8600, 2.3522, 1500);
            assertEquals(48.8600, g.fineLocation.getLatitude(), 1e-9);
            assertTrue(shadowOf((LocationManager) main.get().getSystemService(Context.LOCATION_SERVICE))
                    .getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        } finally {
            main.pause().stop().destroy();
        }
    }
}
