/*
 * Runs a ghost-hunting game from a repeated tick. Sensor and location setters only store values
 * and raise flags, and onTick consumes them. Each onTick forwards the tick to the enabled
 * instrument views, steps the radar sweep and advances a startup state machine. At longer tick
 * intervals it also refreshes location, proximity zones, vibration, ghost sounds and the gauss
 * meter. The state machine waits for a map fragment, then a position, then a server clock offset,
 * and only then builds the RadarState scenario and has GhostManager spawn and refresh ghosts.
 * Simulation time is device time minus simulationOffset, and ghost timing is driven by it.
 */
package controller;

import com.instacart.library.truetime.TrueTime;
import com.instacart.library.truetime.TrueTimeRx;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.location.Location;
import android.os.Vibrator;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.MainFragmentActivity;
import com.cyredor.ghostsandspirits.views.DrawView;
import com.cyredor.ghostsandspirits.views.GaussMeterView;
import com.cyredor.ghostsandspirits.views.MagnetophoneView;
import com.cyredor.ghostsandspirits.views.PoligrafoView;
import com.cyredor.ghostsandspirits.views.RadarView;

import geo.utm.GeoUtils;
import app.ghost.Ghost;
import app.ghost.GhostManager;
import org.osmdroid.api.IMapController;
import app.orientation.OrientationTracker;
import sound.SoundManager;
import tick.TickListener;
import app.ui.MapFragment;
import app.util.TickThread;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import org.osmdroid.views.MapView;

public class GhostController implements TickListener {


    public SoundManager soundManager;
    public OrientationTracker orientationTracker;

    private FragmentActivity activity;

    RadarView radarView;

    IMapController mapController;
    MapView mapView;

    PoligrafoView poligrafoView;
    GaussMeterView gaussMeterView;
    MagnetophoneView magnetophoneView;
    DrawView drawView;


    public static final String LOG_TAG = "a";
    /**
     * Incremented once at the end of each onTick. The modulo checks against
     * TickThread.ceilIntervals pick which ticks run each periodic job, so tick 0 runs every one of
     * them.
     */
    long tickCount = 0;
    long previousFrameTime;
    long currentFrameTime;
    /**
     * Time of the last three-second periodic step. Starting at 0 makes the very first tick run
     * that step.
     */
    long lastPeriodicTime;
    long lastFrameTime;

    /**
     * Proximity level from 0 to 5, set by updateZones and read by the vibration and polygraph
     * code.
     */
    private int targetLevel = 0;

    /**
     * radarAngle stays in [0, 360) degrees and advances by RadarView.defaultTickCount on each
     * radar step.
     */
    float radarAngle = 0, deviceRoll, devicePitch;
    int ghostLevel;

    boolean poligrafoActive = false;
    boolean soundActive = false;

    int ghostCount = 0;

    Location currentLocation, lastKnownLocation;
    /**
     * Latest fixes from the location setters. Each one is paired with a pending flag that
     * updateCurrentLocation checks.
     */
    Location fineLocation, coarseLocation;
    long fineTimestamp, coarseTimestamp;


    /**
     * Both location setters write the shared declination, so it holds the declination of
     * whichever fix arrived last.
     */
    public void setCoarseLocation(Location location, float declination) {
        coarseLocation = location;
        this.declination = declination;
        coarseFixPending = true;
        coarseTimestamp = Calendar.getInstance().getTimeInMillis();
    }

    public void setFineLocation(Location location, float declination) {
        fineLocation = location;
        this.declination = declination;
        fineFixPending = true;
        fineTimestamp = Calendar.getInstance().getTimeInMillis();
    }

    public void setDeviceOrientation(double pitch, double altitude, double roll) {
        deviceRoll = (float) roll;
        devicePitch = (float) pitch;
        deviceOrientationEnabled = true;
    }

    public void setLastKnownLocation(Location location) {
        lastKnownLocation = location;
    }

    Ghost nearestGhost;

    public GhostManager ghostManager;

    RadarState scenario;


    /**
     * The fix flags are raised by the setters and cleared by the consume methods, so each stored
     * fix is taken at most once.
     */
    boolean coarseFixPending = false, fineFixPending = false, deviceOrientationEnabled = false;

    double gpsOffset = 0, gpsAccuracy = 0;
    boolean hasCompassReading = false;
    float compassGeoAzimuth = 0;
    float declination = 0;

    Random random = new Random();

    public Location consumeCoarseLocation() {
        coarseFixPending = false;
        return coarseLocation;
    }

    public Location consumeFineLocation() {
        fineFixPending = false;
        return fineLocation;
    }

    String status;

    long startTime;
    String lastMessage;

    long getElapsedTime() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * No branch handles state 0, so the first tick leaves nextState at 1 and onTick moves to state
     * 1 with stateChanged set.
     */
    int currentState = 0, nextState = 1;

    /**
     * Milliseconds the device clock runs ahead of server time. If the device reads 10:00:05 and
     * the server reads 10:00:00, the offset is 5000 and updateSimulationTime yields 10:00:00.
     */
    long simulationOffset = 0;
    /**
     * True only when state 3 started a TrueTime request on entry. It lets the state wait up to
     * 10000 ms for the answer.
     */
    boolean timeSynced = false;


    // Startup sequence: wait for the map, get a position, sync the clock, then run the simulation
    private void advanceState() {

        // Each call runs only the branch for currentState, because currentState does not change
        // inside this method. onTick copies nextState into currentState afterwards, so a
        // transition takes effect on the next tick.
        if (currentState == 1) {

            status = "Estado UNO. Esperando AOSMViewFragment no nulo ... -> deltatime=" + getElapsedTime();

            if (mapFragment != null) {
                nextState = 2;
            } else {
                nextState = 1;
            }
        }

        if (currentState == 2) {

            status = "Estado DOS. Esperando a obtener Posici\u00f3n -> deltatime=" + getElapsedTime();

            if (currentLocation != null) {

                // Stores the fix in MainActivity, so a later run can fall back to it.
                MainActivity.setLastLocation(currentLocation);
                nextState = 3;

            } else {

                // getElapsedTime restarts at each state change, so the 30000 ms count starts when
                // state 2 is entered. After that, the fallbacks are tried in order: MainActivity's
                // stored location, then lastKnownLocation, then fixed coordinates.
                if (getElapsedTime() < 30000) {
                    nextState = 2;
                } else {

                    if (MainActivity.getLastLocation() != null) {
                        currentLocation = MainActivity.getLastLocation();
                    } else if (lastKnownLocation != null) {
                        currentLocation = lastKnownLocation;
                    } else {

                        currentLocation = new Location("");
                        currentLocation.setLatitude(45.515010);
                        currentLocation.setLongitude(25.367111);
                    }
                    nextState = 3;
                }
            }
        }

        if (currentState == 3) {

            status = "Estado TRES. Esperando hora del servidor ... -> deltatime=" + getElapsedTime();

            long timeSinceAttempt;

            // stateChanged is true only on the first tick spent in state 3, so at most one time
            // request is started per entry.
            if (stateChanged) {
                {

                    // Clears any earlier result, so the check below sees only a time delivered by
                    // this attempt.
                    serverTime = null;

                    refreshDeviceTime();

                    timeSinceAttempt = deviceTime.getTimeInMillis() - MainActivity.getLastAttemptStamp();

                    Log.d(LOG_TAG, "Serv.Hora -> Tiempo msg desde ult. intento hora serv:" + timeSinceAttempt);

                    // Skips the request when the stored offset is 0 and the last attempt was at
                    // most an hour (3,600,000 ms) ago. For example, an attempt 20 minutes ago with
                    // offset 0 leads straight to the device-clock branch with offset 0.
                    if ((MainActivity.getServerOffset() == 0) && (timeSinceAttempt <= 1000 * 60 * 60)) {

                        timeSynced = false;
                        Log.d(LOG_TAG, "Serv.Hora -> NO ACTUALIZAR!");
                    } else {

                        Log.d(LOG_TAG, "Serv.Hora -> ACTUALIZAR!");
                        timeSynced = true;


                        if (activity != null) {
                            ((MainFragmentActivity) activity).setLastAttemptStamp(deviceTime.getTimeInMillis());
                        }
                        try {

                            // Initialization runs on Schedulers.io(), and this tick carries on
                            // without waiting. The success callback calls syncServerTime, which
                            // sets serverTime from that background thread, and a later tick of
                            // state 3 picks it up.
                            TrueTimeRx.build()
                                    .withConnectionTimeout(31428)
                                    .withRetryCount(100)
                                    .withSharedPreferencesCache(activity)
                                    .withLoggingEnabled(true)
                                    .initializeRx("time.google.com")
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(
                                            new Consumer() {
                                                @Override
                                                public void accept(Object date) {
                                                    syncServerTime();
                                                }
                                            },
                                            new Consumer() {
                                                @Override
                                                public void accept(Object throwable) {
                                                    Log.e(LOG_TAG, "something went wrong when trying to initializeRx TrueTime", (Throwable) throwable);
                                                }
                                            },
                                            new Action() {
                                                @Override
                                                public void run() {}
                                            });

                        } catch (Exception e) {

                        }
                    }
                }
            }
            // There are three outcomes: the server time arrived and the offset is taken from it; a
            // request is in flight and under 10000 ms have passed, so the state keeps waiting; or
            // the code falls back to the device clock and the offset stored in MainActivity.
            if (timeSynced && (serverTime != null)) {
                simulationTime = serverTime;
                simulationOffset = deviceTime.getTimeInMillis() - serverTime.getTimeInMillis();
                // Stores the offset in MainActivity, so the next run can reuse it if no request is
                // made.
                MainActivity.setServerOffset(simulationOffset);
                nextState = 4;
            } else if (timeSynced && (getElapsedTime() < 10000)) {
                nextState = 3;
            } else {
                serverTime = deviceTime;
                simulationTime = serverTime;
                simulationOffset = MainActivity.getServerOffset();
                nextState = 4;

            }
        }

        // Entered once per run. It fills the scenario with ghosts, then builds it around the
        // current position at the current simulation time.
        if (currentState == 4) {

            status = "Estado CUATRO. Creando escenario de simulaci\u00f3n ... -> deltatime=" + getElapsedTime();

            updateSimulationTime();

            // loadScenario needs mapView and mapFragment, and spawns ghosts into the scenario
            // before it is built.
            loadScenario();

            scenario.setTime(simulationTime);
            scenario.setLocation(currentLocation);
            scenario.build();
            ghostManager.updateGhosts(scenario, mapView, false);

            nextState = 5;
        }

        if (currentState == 5) {

            status = "Estado CINCO. Simulaci\u00f3n en curso ... -> deltatime=" + getElapsedTime();

            updateSimulationTime();

            scenario.setTime(simulationTime);

            // When the scenario segment ends, it is rebuilt and the ghosts are refreshed with the
            // flag set to true. Otherwise only the scenario's location follows the player.
            if (scenario.isSegmentFinished()) {

                scenario.build();
                ghostManager.updateGhosts(scenario, mapView, true);
                lastMessage = "Final tramo simulacion";
            } else {

                scenario.setLocation(currentLocation);


            }

            // Because startTime resets on every state change, the code stays in state 5 for 1000
            // ms, then spends one tick in state 6 and returns. The zone check therefore runs about
            // once a second.
            if (getElapsedTime() < 1000) {
                nextState = 5;
            } else {
                nextState = 6;
            }
        }

        if (currentState == 6) {

            status = "Estado SEIS. Comprobaci\u00f3n fuera de zona de simulaci\u00f3n ... -> deltatime=" + getElapsedTime();

            updateSimulationTime();

            scenario.setTime(simulationTime);

            Location location = currentLocation;

            // The scenario is rebuilt only after currentLocation leaves its area, so moving inside
            // it costs no rebuild.
            if (scenario.containsLocation(location) == false) {

                scenario.setLocation(location);
                scenario.build();
                ghostManager.updateGhosts(scenario, mapView, false);
            }


            nextState = 5;
        }
    }

    boolean stateChanged;

    boolean poligrafoEnabled = false;
    boolean gaussMeterEnabled = false;
    boolean magnetophoneEnabled = false;
    boolean radarSweepEnabled = false;
    boolean drawViewEnabled = false;

    public GhostController(FragmentActivity activity) {

        // referenceCalendar and fallbackLocation are static, so each construction overwrites them
        // for every instance.
        referenceCalendar.set(2014, 6, 19, 18, 24);

        fallbackLocation.setLatitude(37.2035);
        fallbackLocation.setLongitude(-5.8036);

        this.activity = activity;


        ghostManager = new GhostManager(activity.getApplicationContext());
        scenario = new RadarState();

        // Starts the elapsed-time clock that state 1 reports. The constructor needs a non-null
        // activity, because it reads the application context.
        startTime = System.currentTimeMillis();
    }

    ArrayList greenZoneGhosts, yellowZoneGhosts, redZoneGhosts, intenseZoneGhosts, maxZoneGhosts;

    /**
     * Only ghosts within distanceLarge are taken from the manager. The narrower lists are filtered
     * from that set by distance and hunt type. The level is taken from the highest non-empty list,
     * in the order max, intense, red, yellow, green. For example, one ghost that is only in the
     * red list gives level 3.
     */
    void updateZones() {

        if (ghostManager != null) {
            greenZoneGhosts = ghostManager.filterGhosts(currentLocation, Ghost.DistanceLimits.distanceLarge, 0, true);
            yellowZoneGhosts = ghostManager.filterGhostList(greenZoneGhosts, currentLocation, Ghost.DistanceLimits.distanceMedium, 0, true);
            redZoneGhosts = ghostManager.filterGhostList(greenZoneGhosts, currentLocation, Ghost.DistanceLimits.distanceSmall, 0, true);
            intenseZoneGhosts = ghostManager.filterGhostList(greenZoneGhosts, currentLocation, Ghost.DistanceLimits.distanceSmall, Ghost.HuntTypes.typeSecond, true);
            maxZoneGhosts = ghostManager.filterGhostList(greenZoneGhosts, currentLocation, Ghost.DistanceLimits.distanceSmall, Ghost.HuntTypes.typeThird, true);

            lastMessage = "Zona Verde=" + greenZoneGhosts.size() + ",Zona Amarilla=" + yellowZoneGhosts.size() + ", Zona Roja=" + redZoneGhosts.size();

            //--- Color Zona
            {
                if (maxZoneGhosts.size() > 0) {
                    setTargetLevel(5);
                } else if (intenseZoneGhosts.size() > 0) {
                    setTargetLevel(4);
                } else if (redZoneGhosts.size() > 0) {
                    setTargetLevel(3);
                } else if (yellowZoneGhosts.size() > 0) {
                    setTargetLevel(2);
                } else if (greenZoneGhosts.size() > 0) {
                    setTargetLevel(1);
                } else {
                    setTargetLevel(0);
                }
            }

            //--- Vibración Móvil
            {
                // random.nextInt(n) returns 0 to n-1. Level 5 therefore vibrates for 500 to 999
                // ms, levels 3 and 4 for 250 to 499 ms, and level 2 for 31 to 92 ms. Levels 0 and
                // 1 do not vibrate.
                if (getTargetLevel() == 5) {
                    vibrate(500 + random.nextInt(500));
                } else if (getTargetLevel() > 2) {
                    vibrate(250 + random.nextInt(250));
                } else if (getTargetLevel() > 1) {
                    vibrate(31 + random.nextInt(62));
                }
            }
        }


    }

    void loadScenario() {

        // Ghosts are spawned into the scenario before it is built. State 4 is reached only after
        // state 1 has seen a non-null mapFragment.
        ghostManager.spawnGhosts(activity.getApplicationContext(), mapView, scenario);
        mapFragment.addOverlay();

    }


    public static final Location fallbackLocation = new Location("");

    Calendar serverTime;
    public static Calendar referenceCalendar = Calendar.getInstance();
    Calendar deviceTime;
    Calendar simulationTime;
    static DecimalFormat decimalFormat = new DecimalFormat("000");

    float lightLevel = 0;
    boolean lightLevelSet = false;

    public void setLightLevel(float lightLevel) {
        this.lightLevel = lightLevel;
        lightLevelSet = true;
    }

    public void setCompassAzimuth(float azimuth) {
        compassGeoAzimuth = azimuth;
        hasCompassReading = true;
    }


    @Override
    public void onTick(long time) {

        if (poligrafoEnabled && poligrafoView != null) {
            poligrafoView.onTick(time);
        }

        if (gaussMeterEnabled && gaussMeterView != null) {
            gaussMeterView.onTick(time);
        }

        if (magnetophoneEnabled && magnetophoneView != null) {
            magnetophoneView.onTick(time);
        }

        // Instruments are fed first, then the radar, the draw view and the state machine, and
        // finally the periodic jobs keyed on tickCount.
        previousFrameTime = currentFrameTime;

        // The radar advances one step on each tick whose count is a multiple of ceilIntervals(50).
        if ((radarView != null) && ((tickCount % TickThread.ceilIntervals(50)) == 0)) {
            radarAngle += RadarView.defaultTickCount;
            radarAngle %= 360;

            // The angle drops below one step only when it wraps past 360, so proximity is
            // refreshed once per revolution. For instance, with a step of 10, an angle of 350
            // becomes 0 and the refresh runs.
            if (radarAngle < RadarView.defaultTickCount) {
                if (ghostManager != null && currentLocation != null) {

                    ghostManager.updateAllProximity(currentLocation, radarView.getMetrosAlcanceRadar());
                }
            }

            radarView.setAngulo(radarAngle);
            if (radarSweepEnabled) radarView.requestRedraw();



            // The click check runs on every radar step, even when radarSweepEnabled is false and
            // the sweep is not redrawn.
            triggerNearbyGhostSound(radarAngle, radarView.getMetrosAlcanceRadar());

        }

        if ((drawView != null) && drawViewEnabled) {
            if (drawView != null) {

                drawView.setPosicionActual(currentLocation);
                // This is the same compass and declination combination that
                // sendOrientationToListener sends to the map.
                drawView.setAzimuthGeoNorth(GeoUtils.difference(compassGeoAzimuth, declination));
                drawView.setInclinacionMovil(deviceRoll);
                drawView.setRotacionMovil(devicePitch);
                drawView.onTick(time);
            }
        }

        advanceState();

        // When the state changes, stateChanged is set and startTime resets. This gives the new
        // state's first tick its entry flag and a fresh elapsed-time clock.
        if (currentState != nextState) {
            stateChanged = true;
            startTime = System.currentTimeMillis();
        } else {
            stateChanged = false;
        }

        currentState = nextState;

        lastFrameTime = System.currentTimeMillis();


        // Every 3000 ms this consumes any pending fix, pushes it to the map, recomputes the zones,
        // then updates the polygraph level. notifyChange is called before setNivelMedido, so it
        // fires only when the view's level differs from the new one.
        if (lastFrameTime - lastPeriodicTime >= 3000) {
            lastPeriodicTime = lastFrameTime;

            updateCurrentLocation();
            sendLocationToListener();
            updateZones();

            //--- Nivel Poligrafo
            {
                if (poligrafoView != null) {
                    if (getTargetLevel() != poligrafoView.getNivelMedido()) {
                        notifyChange();
                    }
                    poligrafoView.setNivelMedido(getTargetLevel());
                }
            }

        }


        // While sound is active, this plays the typed sound of a random ghost from the nearest
        // non-empty list: max, then intense, then red. Green and yellow ghosts never trigger it.
        // The chosen ghost is marked as targeted.
        if (tickCount % TickThread.ceilIntervals(8000) == 0) {


            if (soundActive) {
                Ghost ghost = null;

                if (maxZoneGhosts.size() > 0) {
                    ghost = (Ghost) maxZoneGhosts.get(random.nextInt(maxZoneGhosts.size()));
                } else if (intenseZoneGhosts.size() > 0) {
                    ghost = (Ghost) intenseZoneGhosts.get(random.nextInt(intenseZoneGhosts.size()));
                } else if (redZoneGhosts.size() > 0) {
                    ghost = (Ghost) redZoneGhosts.get(random.nextInt(redZoneGhosts.size()));
                }

                if (ghost != null && soundManager != null) {
                    soundManager.playTypedSound(ghost.getType(), ghost.getSubtype());
                    ghost.targeted = true;
                }
            }
        }

        if (tickCount % TickThread.ceilIntervals(100) == 0) {
            if (hasCompassReading && mapView != null) {
                sendOrientationToListener();
            }
        }

        if (tickCount % TickThread.ceilIntervals(500) == 0) {
            if (ghostManager != null) {
                updateSimulationTime();
                ghostManager.updateAllTimes(simulationTime.getTimeInMillis());
            }

        }

        if (tickCount % TickThread.ceilIntervals(1000) == 0) {

            if (gaussMeterView != null) {
                if (gaussMeterView.isSwitchedOn()) {

                    // The nearest-ghost refresh also needs the tick count to be a multiple of the
                    // 500 ms interval.
                    if (tickCount % TickThread.ceilIntervals(500) == 0) {
                        nearestGhost = ghostManager.findClosestGhost(currentLocation, compassGeoAzimuth, declination);
                        if (nearestGhost != null) {
                            // The score is scaled to the meter's 0 to 5 range by rounding. For
                            // example, a score of 0.5 gives 2.5, which rounds to 3.
                            ghostLevel = Math.round(nearestGhost.getScore(currentLocation, compassGeoAzimuth, declination) * 5);

                            if (gaussMeterView != null) {
                                gaussMeterView.setNivelMedido(ghostLevel);
                                gaussMeterView.setMetros((int) nearestGhost.getDistanceTo(currentLocation));

                                gaussMeterView.setAngulo(nearestGhost.getAngleDifference(nearestGhost.getBearingTo(currentLocation), compassGeoAzimuth, declination));

                                gaussMeterView.setTipo(nearestGhost.getType());
                            }
                        } else {
                            if (gaussMeterView != null) {
                                gaussMeterView.setNivelMedido(0);
                            }
                        }

                    }
                }
            }
        }


        tickCount++;
    }

    /**
     * A pending fine fix wins and discards any pending coarse fix. With neither pending,
     * currentLocation stays as it was.
     */
    public void updateCurrentLocation() {
        if (fineFixPending) {
            currentLocation = consumeFineLocation();
            coarseFixPending = false;
        } else if (coarseFixPending) {
            currentLocation = consumeCoarseLocation();
        }
        // Whichever fix ends up current is mirrored into MainActivity's shared last location.
        if (currentLocation != null) {
            MainActivity.setLastLocation(currentLocation);
        }
    }

    public void setMapFragment(MapFragment mapFragment) {
        this.mapFragment = mapFragment;
    }

    MapFragment mapFragment;

    public void setMagnetophoneView(MagnetophoneView magnetophoneView) {

        this.magnetophoneView = magnetophoneView;
    }

    public void setGaussMeterView(GaussMeterView gaussMeterView) {
        this.gaussMeterView = gaussMeterView;
    }

    public void setPoligrafoView(PoligrafoView poligrafoView) {
        this.poligrafoView = poligrafoView;
    }

    public void setRadarView(RadarView radarView) {
        this.radarView = radarView;
    }

    public void setDrawView(DrawView drawView) {
        this.drawView = drawView;
    }

    public void setMapView(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapController(IMapController mapController) {
        this.mapController = mapController;
    }

    public void notifyChange() {
    }

    public void vibrate(long milliseconds) {

        Vibrator vibrador = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrador != null) {
            vibrador.vibrate(milliseconds);
        }

    }

    public void refreshDeviceTime() {
        deviceTime = Calendar.getInstance();
    }

    /**
     * Plays a click only when the radar range is positive and a ghost lies in the slice of width
     * RadarView.defaultTickCount at the current sweep azimuth.
     */
    void triggerNearbyGhostSound(float azimuth, float metrosAlcanceRadar) {

        if (ghostManager == null || currentLocation == null) {
            return;
        }

        boolean clickReproducido = (metrosAlcanceRadar > 0)
                && ghostManager.isInRadarSweep(currentLocation, azimuth, RadarView.defaultTickCount);


        if (clickReproducido) {

            if (soundManager != null) {
                soundManager.playClickSound();
            }
        }
    }

    public int getTargetLevel() {
        return targetLevel;
    }

    public void setTargetLevel(int targetLevel) {
        this.targetLevel = targetLevel;
    }

    public ArrayList getGhosts() {
        return ghostManager.copyGhosts();
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    /**
     * A new Calendar is built on each call and the field is reassigned, so a Calendar taken from
     * an earlier call is not changed later.
     */
    public void updateSimulationTime() {
        Calendar calendar = Calendar.getInstance();
        refreshDeviceTime();
        calendar.setTimeInMillis(deviceTime.getTimeInMillis() - simulationOffset);
        simulationTime = calendar;
    }

    public void setPoligrafoEnabled(boolean enabled) {
        this.poligrafoEnabled = enabled;
    }

    public void setGaussMeterEnabled(boolean enabled) {
        this.gaussMeterEnabled = enabled;
    }

    public void setMagnetophoneEnabled(boolean enabled) {
        this.magnetophoneEnabled = enabled;
    }

    public void setRadarSweepEnabled(boolean enabled) {
        this.radarSweepEnabled = enabled;
    }

    public GhostManager getGhostManager() {
        return ghostManager;
    }

    public void setDrawViewEnabled(boolean enabled) {
        this.drawViewEnabled = enabled;
    }

    public void sendLocationToListener() {

        if (mapFragment != null) {

            if (currentLocation != null) {
                mapFragment.updateLocation(currentLocation);
            }
        }

    }


    public void sendOrientationToListener() {

        if (mapFragment != null) {

            mapFragment.setOrientation(GeoUtils.difference(compassGeoAzimuth, declination));
        }
    }

    public boolean isSoundActive() {
        return soundActive;
    }

    public void setSoundActive(boolean active) {
        // The button sound plays only when the value actually changes. The noise sound is then
        // loaded or stopped to match the new value.
        if (magnetophoneView != null && soundActive != active) {
            this.soundManager.playBotonSound();
        }
        soundActive = active;
        if (this.soundActive) {
            if (soundManager != null) {
                this.soundManager.loadRuidoSound();
            }
        } else {
            if (soundManager != null) {
                this.soundManager.stopRuidoSound();
            }
        }
    }

    public boolean isPoligrafoActive() {
        return poligrafoActive;
    }

    public void setPoligrafoActive(boolean active) {
        // As with sound, the button sound plays only on an actual change.
        if (poligrafoView != null && poligrafoActive != active) {
            this.soundManager.playBotonSound();
        }
        poligrafoActive = active;
        notifyChange();
    }

    public void setOrientationTracker(OrientationTracker orientationTracker) {
        this.orientationTracker = orientationTracker;
    }

    public void syncServerTime() {
        // serverTime is left unchanged unless TrueTime.isInitialized() is true. State 3 then falls back to the
        // device clock after 10000 ms.
        if (!TrueTime.isInitialized()) {
            return;
        }
        // The logged drift is device minus server, in seconds, so a positive value means the
        // device clock is ahead.
        Date trueDate = TrueTime.now();
        Date deviceDate = new Date();
        Log.d(LOG_TAG, String.format("TrueTime -> [trueTime: %d] [devicetime: %d] [drift_sec: %f]", trueDate.getTime(), deviceDate.getTime(), (deviceDate.getTime() - trueDate.getTime()) / 1000f));

        Calendar calendar = GeoUtils.toCalendar(trueDate);
        int currentYear = calendar.get(Calendar.YEAR);
        lastMessage = "Time -> " + calendar;
        Log.d(LOG_TAG, lastMessage);

        // Reject clearly invalid server dates
        if (currentYear > 2017) {
            serverTime = calendar;
        } else {
            serverTime = null;
        }

    }

    public void setSoundManager(SoundManager soundManager) {
        this.soundManager = soundManager;
    }
}
