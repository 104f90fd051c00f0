/*
 * Gathers compass heading, light level, device pitch and roll, and location fixes from Android
 * sensor and location services, and pushes each to a GhostController. The constructor runs
 * setupSensors, which reads the display rotation, looks up the orientation sensor and may ask for
 * Wi-Fi. resume then starts location updates and registers one shared SensorEventListener, and
 * pause removes both. That listener branches on sensor type: orientation azimuths go through a
 * HeadingAverager, while accelerometer and magnetometer readings are low-pass filtered, and once
 * both exist every event rebuilds the rotation matrix. The location listeners compute magnetic
 * declination from each accepted fix.
 */
package app.orientation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.cyredor.ghostsandspirits.R;

import app.util.RotationHelper;
import controller.GhostController;

import java.util.List;

public class OrientationTracker {
    /**
     * Static, so every instance shares it and each setupSensors call overwrites it.
     */
    private static SensorManager sensorManager;

    private Sensor accelerometer;
    private Sensor magnetometer;
    /**
     * Scratch list that startSensing reuses for the accelerometer lookup and then the magnetometer
     * lookup.
     */
    private List sensorList;
    private Sensor orientationSensor;

    private boolean orientationAvailable;
    /**
     * Set by the location listeners' onStatusChanged and false until a provider reports AVAILABLE.
     */
    private boolean coarseAvailable = false;
    private boolean fineAvailable = false;

    private LocationManager locationManager;
    private LocationListener coarseListener;
    private LocationListener fineListener;

    // ESTOS SON LOS DATOS DE LOS SENSORES

    float azimuth;
    float heading; // Azimuth en grados de la brújula
    float lux;
    /**
     * Null until the first accelerometer or magnetometer event; after that, lowPassFilter smooths
     * these arrays in place, and orientation is computed only when both are non-null.
     */
    protected float[] gravity;
    protected float[] geomagnetic;
    /**
     * Cached fix found in startLocationUpdates, with the fine provider tried first.
     */
    Location lastLocation;
    Location coarseLocation, fineLocation;
    /**
     * Overwritten by whichever location listener last accepted a fix.
     */
    float declination;
    double altitude;

    // ESTAS SON LAS CLASES PARA OBTENER PROMEDIOS DE LOS DATOS
    HeadingAverager headingAverager = new HeadingAverager(10);
    HeadingAverager lightAverager = new HeadingAverager(20);
    HeadingAverager gravityAverager = new HeadingAverager(20);
    HeadingAverager magnetAverager = new HeadingAverager(20);

    /**
     * SensorManager refills these buffers on each orientation computation: the 3x3 matrices are
     * stored as nine floats, and orientationAngles holds azimuth, pitch and roll in radians.
     */
    private float[] rotationMatrix = new float[9];
    private float[] remappedMatrix = new float[9];
    private float[] inclinationMatrix = new float[9];
    private float[] lastAccelerometer = new float[3];
    private float[] lastMagnetometer = new float[3];
    private float[] orientationAngles = new float[3];

    /**
     * Read once in setupSensors; it decides which axis pair remapCoordinateSystem uses.
     */
    private static int displayRotation;

    private Activity activity;
    private GhostController listener;
    String debugText;

    private WifiManager wifiManager;

    /**
     * true means the dialog may still be shown. Each dialog method sets its flag to false before
     * showing, and because the flags are static this holds across instances.
     */
    public static boolean locationAlertShown = true;
    public static boolean wifiAlertShown = true;

    private Context context;

    /**
     * context and activity are stored before setupSensors because it uses both. Nothing is
     * registered here; that waits until resume calls startSensing.
     */
    public OrientationTracker(Context context, Activity activity, GhostController listener) {
        super();
        this.context = context;
        this.activity = activity;
        this.listener = listener;
        setupSensors();
    }

    /**
     * Every fix is stored in coarseLocation and logged, but a fix reporting accuracy worse than 50
     * m is dropped before declination and forwarding. For example, 80 m returns early, while 30 m
     * is sent to the controller.
     */
    private void initCoarseListener() {
        // Define a listener that responds to location updates
        // Crear nuevo listener.
        coarseListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                coarseLocation = location;
                debugText = "Coarse Location=" + location.getLatitude() + " , " + location.getLongitude()
                        + "Accuracy=" + location.getAccuracy() + "HasAccuracy=" + location.hasAccuracy();
                Log.d("Sensores", debugText);

                if (location.getAccuracy() > 50 && location.hasAccuracy() == true) {

                    // si no tiene suficiente precisión no usar gps
                    return;
                }
                declination = getDeclination(location);
                // setLocation to UI
                listener.setCoarseLocation(location, declination);
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            // OUT_OF_SERVICE and TEMPORARILY_UNAVAILABLE clear the flag, AVAILABLE sets it, and
            // any other status leaves it unchanged.
            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        coarseAvailable = false;
                        break;
                    case LocationProvider.AVAILABLE:
                        coarseAvailable = true;
                        break;
                }
                debugText = "coarseListener->onStatusChanged,locationCoarseAvailable=" + coarseAvailable;
                Log.d("Sensores", debugText);
            }
        };
    }

    /**
     * A fix with reported accuracy worse than 1000 m unregisters this listener, yet that same fix
     * is still used for declination and forwarded. For example, a 1500 m fix is sent once, and
     * then no more fine fixes arrive until startLocationUpdates requests them again.
     */
    private void initFineListener() {
        fineListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                fineLocation = location;
                if (location.getAccuracy() > 1000 && location.hasAccuracy() == true) {

                    // si no tiene suficiente precisión dejar de pedir actualizaciones
                    locationManager.removeUpdates(this);
                }

                declination = getDeclination(location);
                // setLocation to UI
                listener.setFineLocation(location, declination);
            }

            public void onProviderDisabled(String provider) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.OUT_OF_SERVICE:
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        fineAvailable = false;
                        break;
                    case LocationProvider.AVAILABLE:
                        fineAvailable = true;
                        break;
                }
            }
        };
    }

    // CREAR LOS LISTENERS y actualizar
    private void startLocationUpdates() {
        // Runs on each resume; the manager is fetched again, and all later steps are skipped if it
        // is null.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // definir los tipos de localización que se quieren

        // COARSE precision solo wifi y red
        Criteria coarseCriteria = new Criteria();
        // The coarse criteria ask for low power and coarse accuracy; the fine criteria ask only
        // for fine accuracy.
        coarseCriteria.setPowerRequirement(Criteria.POWER_LOW);
        coarseCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
        // FINE precision GPS
        Criteria fineCriteria = new Criteria();
        fineCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        String provider;
        // última localización conocida con el proveedor de precisión fina
        if (locationManager != null) {
            if (locationManager.getBestProvider(fineCriteria, false) != null) {
                provider = locationManager.getBestProvider(fineCriteria, false);
                lastLocation = locationManager.getLastKnownLocation(provider);
            }
            // si no hay, con el proveedor de baja precisión
            if (lastLocation == null && locationManager.getBestProvider(coarseCriteria, false) != null) {
                provider = locationManager.getBestProvider(coarseCriteria, false);

                lastLocation = locationManager.getLastKnownLocation(provider);
            }

            // Only a non-null cached fix is handed to the controller, before any live updates
            // arrive.
            if (lastLocation != null && listener != null) {
                listener.setLastKnownLocation(lastLocation);
            }

            // si el GPS está desactivado, pedir al usuario que lo active
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                showLocationSettingsDialog();
            }

            // Listeners are created once and reused, so stopSensing removes the same instances
            // registered here and repeated resumes do not create new ones.
            if (coarseListener == null) {
                initCoarseListener();

            }

            if (fineListener == null) {
                initFineListener();

            }

            String providerCoarse, providerFine;
            providerCoarse = locationManager.getBestProvider(coarseCriteria, false);
            providerFine = locationManager.getBestProvider(fineCriteria, false);
            debugText = "providerCoarse=" + providerCoarse + ", providerFine=" + providerFine;
            Log.d("Sensores", debugText);
            // The middle arguments are minimum time in milliseconds and minimum distance in
            // metres: coarse updates come at most every second and 50 m, fine updates every second
            // and 10 m. A null provider name means nothing matched, so that request is skipped.
            if (providerCoarse != null) {
                // el tercer parámetro es la DISTANCIA MÍNIMA para solicitar información
                locationManager.requestLocationUpdates(providerCoarse, 1000L, 50, coarseListener);
            }
            if (providerFine != null) {
                // el tercer parámetro es la DISTANCIA MÍNIMA para solicitar información
                locationManager.requestLocationUpdates(providerFine, 1000L, 10, fineListener);
            }

        }
    }

    /**
     * The flag is cleared before the dialog is built, so cancelling it still keeps it from
     * returning. The positive button opens the system location-source settings, and the negative
     * button or back just closes the dialog.
     */
    private void showLocationSettingsDialog() {
        if (!locationAlertShown)
            return;

        locationAlertShown = false;

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.loc_settings).setCancelable(true)
                .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent gpsOptionsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        activity.startActivity(gpsOptionsIntent);
                    }
                });
        builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Follows the same one-time pattern as the location dialog but opens Wi-Fi settings; with
     * setCancelable(false), back does not close it, so a button must be pressed.
     */
    private void showWifiSettingsDialog() {
        if (!wifiAlertShown)// para que solo salga una vez
            return;
        wifiAlertShown = false;
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.loc_settings).setCancelable(false)
                .setPositiveButton(R.string.enable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent wifiOptionsIntent =
                                new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                        activity.startActivity(wifiOptionsIntent);
                    }
                });
        builder.setNegativeButton(R.string.disable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    // suma 360 a los ángulos menores de -180
    float normalizeAngle(float angleIn) {
        // Adds 360 only once: -200 becomes 160, -600 becomes -240, and anything at or above -180
        // is returned unchanged.
        float ang = angleIn;
        if (ang < -180) {
            ang = 360.0f + ang;
        }
        return ang;

    }

    /**
     * Builds a GeomagneticField for the fix's position at the current clock time and returns the
     * declination in degrees, with east positive. A fix without altitude reports 0, so sea level
     * is used.
     */
    public float getDeclination(Location location) {
        float latitude, longitude, altitude;
        GeomagneticField field;
        long time;
        // Estos valores vienen de GPS o location provider
        latitude = Double.valueOf(location.getLatitude()).floatValue();
        longitude = Double.valueOf(location.getLongitude()).floatValue();
        altitude = Double.valueOf(location.getAltitude()).floatValue();
        time = System.currentTimeMillis();// medido en milisegundos desde medianoche 1 de enero
        field = new GeomagneticField(latitude, longitude, altitude, time);
        return field.getDeclination();
    }

    void setupSensors()

    {
        // Captured only here, so a later screen rotation does not change the remap in the sensor
        // listener.
        displayRotation = RotationHelper.getDisplayRotation(activity);

        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        // Only the orientation sensor is checked here, and a Toast warns when it is missing; the
        // accelerometer and magnetometer are looked up separately in startSensing.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);

        if (orientationSensor != null) {
            orientationAvailable = true;
        } else {
            Toast.makeText(activity.getApplicationContext(), "ORIENTATION Sensor not found", Toast.LENGTH_LONG).show();

            orientationAvailable = false;
        }

        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null && !wifiManager.isWifiEnabled()) {
            showWifiSettingsDialog();
        }
    }

    void stopSensing() {

        // locationManager stays null until the first startLocationUpdates, so pausing before any
        // resume skips this block.
        if (locationManager != null) {
            locationManager.removeUpdates(coarseListener);
            locationManager.removeUpdates(fineListener);
        }
        // Orientation
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorListener, accelerometer);
            sensorManager.unregisterListener(sensorListener, magnetometer);
            // The call without a sensor removes the listener from every sensor, including the
            // light, rotation-vector and orientation sensors, which are not unregistered one by
            // one.
            sensorManager.unregisterListener(sensorListener);
        }
    }

    private SensorEventListener sensorListener = new SensorEventListener() {
        // Light and orientation events are forwarded directly, and accelerometer and magnetometer
        // events update the filtered vectors. The final block runs for an event of any type once
        // both vectors exist, so light events also trigger a recomputation from the latest
        // filtered data.
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
                lux = event.values[0];
                debugText = "Lux=" + lux;

                listener.setLightLevel(lux);

            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                // values[0] is the azimuth in degrees; the controller receives the mean of the
                // last ten, since headingAverager holds ten samples.
                azimuth = event.values[0];
                heading = 0;
                headingAverager.addSample(azimuth);
                heading = headingAverager.getHeading();

                listener.setCompassAzimuth(heading);

            }

            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                // The clone matters: on the first event lowPassFilter returns its input array,
                // which then becomes the stored state, so it must not be the event's own array.
                gravity = lowPassFilter(event.values.clone(), gravity);
                // Raw, unfiltered copies kept beside the smoothed arrays.
                lastAccelerometer[0] = event.values[0];
                lastAccelerometer[1] = event.values[1];
                lastAccelerometer[2] = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                geomagnetic = lowPassFilter(event.values.clone(), geomagnetic);
                lastMagnetometer[0] = event.values[0];
                lastMagnetometer[1] = event.values[1];
                lastMagnetometer[2] = event.values[2];
            }

            if (gravity != null && geomagnetic != null) {
                float azimuthAngle;
                // Built from the filtered vectors, not the raw copies.
                SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
                // Only ROTATION_90 gets its own axis pair; rotations 0, 180 and 270 all take the
                // else branch.
                if (displayRotation == Surface.ROTATION_90) {
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_MINUS_Z, remappedMatrix);
                } else {
                    SensorManager.remapCoordinateSystem(rotationMatrix, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z, remappedMatrix);
                }

                SensorManager.getOrientation(remappedMatrix, orientationAngles);//convierte la matriz 3x3 remapeada en un array de 3 ángulos
                azimuthAngle = orientationAngles[0];
                //convertir a grados
                float rotX;//pitch
                float rotY;//roll

                // Converts pitch from radians to degrees; the +90 and -90 cancel, leaving the
                // negated pitch. getOrientation keeps pitch within plus or minus 90 degrees, so
                // -0.5 rad gives about 28.6.
                rotX = -((float) (orientationAngles[1] * 180 / Math.PI + 90.0) - 90.0f);
                rotX = normalizeAngle(rotX);

                rotY = (float) (orientationAngles[2] * 180 / Math.PI);
                // Roll in degrees is shifted by -180 and then wrapped: roll 10 gives -170, which
                // is kept, and roll -30 gives -210, which becomes 150. The result stays between
                // -180 and 180.
                rotY = normalizeAngle(rotY - 180.0f);
                listener.setDeviceOrientation(rotX, altitude, rotY);
            }

        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
    private Sensor mLight;

    protected float[] lowPassFilter(float[] input, float[] output) {
        // The first call has no state, so the input array itself is returned and kept as the
        // running output.
        if (output == null) return input;

        // Cuanto menor sea ALPHA, menor es el efecto de la señal entrante
        // sobre los valores y más se suaviza el ruido.
        // ALPHA está en (0, 1)
        float ALPHA = 0.1f;

        for (int i = 0; i < input.length; i++) {
            // Applies exponential smoothing with ALPHA 0.1. Starting from 0 with a steady input of
            // 10, the output goes 1, 1.9, 2.71, closing a tenth of the gap on each event. output
            // is updated in place and must be at least as long as input.
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * pause and resume form a pair: resume registers the location and sensor listeners, and pause
     * removes them.
     */
    public void pause() {
        stopSensing();
    }

    public void resume() {
        startSensing();
    }

    void startSensing() {
        // Location updates start first, and this step may show the GPS prompt.
        startLocationUpdates();
        if (sensorManager != null) {
            // The first listed accelerometer and magnetometer are used; if a list is empty, the
            // field keeps its earlier value.
            sensorList = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if (sensorList.size() > 0) {
                accelerometer = (Sensor) sensorList.get(0);
            }

            sensorList = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
            if (sensorList.size() > 0) {
                magnetometer = (Sensor) sensorList.get(0);
            }

            mLight = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            sensorManager.registerListener(sensorListener, mLight, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            sensorManager.registerListener(sensorListener, magnetometer, SensorManager.SENSOR_DELAY_NORMAL);
            // Rotation-vector events match none of the type branches but still reach the
            // orientation block in the listener.
            sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);

        }

        // The orientation sensor found in setupSensors is registered last, and only when it
        // exists.
        if (orientationSensor != null) {
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

    }

}
