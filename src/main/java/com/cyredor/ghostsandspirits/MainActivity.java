/*
 * Abstract base activity for the hunt screen. It builds a tabbed pager of tool fragments, wires a
 * ghost controller to an orientation tracker, a sound manager and a sampling thread whose frames
 * feed that controller, and keeps session state in private preferences. onCreate loads state, then
 * creates the controller, tracker, sound, pager and tabs, and starts looping ambient audio.
 * onResume starts a fresh sampling thread, and onPause stops it before saveState writes state
 * back. Location, server offset, run count and timer values live in static fields so other classes
 * can reach them through the static accessors, and subclasses supply setupFragments and
 * selectPage.
 */
package com.cyredor.ghostsandspirits;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyredor.ghostsandspirits.views.AbstractRadarView;
import com.cyredor.ghostsandspirits.views.GhostRadarView;
import com.google.firebase.analytics.FirebaseAnalytics;

import config.ConfigManager;
import controller.GhostController;
import app.ghost.Ghost.HuntTypes;
import app.ghost.Ghost.PreferenceKeys;
import listener.FrameListener;
import app.orientation.OrientationTracker;
import sound.SoundManager;
import app.ui.CameraButtonFragment;
import app.ui.MagnetophoneFragment;
import app.ui.MainPagerAdapter;
import app.ui.OsmFragment;
import app.ui.PoligrafoFragment;
import app.ui.ScanFragment;
import app.util.TickThread;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.util.CloudmadeUtil;

public abstract class MainActivity extends AppCompatActivity implements
        FrameListener, ActionBar.TabListener {
    static final String TAG = "b";
    /**
     * Set in onCreate from the application context; openStorePage builds its link from it, so it
     * stays null until an instance has been created.
     */
    public static String packageName;

    ViewPager viewPager;

    private Vibrator vibrator;

    ConfigManager configManager;

    MediaPlayer player;

    /**
     * Static so onTabSelected can reach the fragment getters; it is replaced on every onCreate.
     */
    static MainPagerAdapter pagerAdapter;

    OrientationTracker orientationTracker;
    /**
     * Replaced on each onCreate; saveState and onFrame check it for null before using it.
     */
    public static GhostController ghostController;

    SoundManager soundManager;

    FirebaseAnalytics analytics;

    Context appContext;
    /**
     * Set by loadState and by setLastAttemptStamp, which also commits it straight away; saveState
     * writes it again on pause.
     */
    public static long lastAttemptStamp;
    /**
     * Stays null until loadState finds an in-range stored position or setLastLocation is called;
     * saveState stores null as the -100 sentinel.
     */
    public static Location lastLocation;
    private SharedPreferences prefs;
    public static long serverOffset;
    /**
     * Totals loaded from preferences at start. saveState writes each one plus the controller's
     * count, so these must keep their loaded value. Adding the controller's count into them would
     * count it twice on the next save.
     */
    int radarLevel1Count = 0;
    int radarLevel2Count = 0;
    int radarLevel3Count = 0;
    int cameraLevel1Count = 0;
    int cameraLevel2Count = 0;
    int cameraLevel3Count = 0;
    int magnetoLevel1Count = 0;
    int magnetoLevel2Count = 0;
    int magnetoLevel3Count = 0;

    /**
     * Launch count: loaded in loadState, raised by one in onCreate while firstRun is true, and
     * written by saveState.
     */
    public static int runCount;

    public static boolean evaluated;

    String statusMessage = "";

    /**
     * Snapshots of the radar views' timers. loadState reads them with the views' own defaults and
     * copies them into the views' static fields, while saveState reads the views' fields back, not
     * these.
     */
    public static long remainingGaussTriggerMs;
    public static long remainingDrawTriggerMs;

    /**
     * Per instance, so every new instance of the activity counts one more run in onCreate.
     */
    public boolean firstRun = true;

    /**
     * Replaced by a new thread on every onResume and joined in onPause; null before the first
     * resume.
     */
    TickThread samplingThread;

    boolean resumed = true;
    public static boolean pendingReset;
    boolean leaving = false;

    /**
     * Opens the store page for the package name with pro appended, for example package a.b gives
     * id a.bpro. Any exception, such as no app to handle the view intent, is swallowed, so the
     * caller sees nothing.
     */
    public static void openStorePage(Context context) {

        try {
            String link = "https://play.google.com/store/apps/details?id=" + MainActivity.packageName + "pro";
            Uri uri = Uri.parse(link);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(i);
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows a yes/no dialog: yes opens the store page through openStorePage, and no only closes
     * the dialog. The dialog is built on the given context, so that context must be able to host a
     * window.
     */
    public static void showRatePrompt(final Context context) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle(R.string.rate_app_title);
        dialog.setMessage(R.string.rate_app_question);
        dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                openStorePage(context);
            }
        });

        dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
            }
        });

        dialog.show();
    }

    public static long getLastAttemptStamp() {
        return lastAttemptStamp;
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    public static long getServerOffset() {
        return serverOffset;
    }

    /**
     * Releases any earlier player before creating the track, so repeated calls never leave two
     * players. MediaPlayer.create returns null when the resource can't be prepared, and start is
     * skipped then.
     */
    private void startLoopMusic() {

        if (player != null) {
            player.release();
        }

        player = MediaPlayer.create(this, R.raw.ambient_whisper);

        if (player != null) {
            player.setLooping(true);
            player.start();
        }

    }

    public static void setLastLocation(Location location) {
        MainActivity.lastLocation = location;
    }

    public static void setServerOffset(long offset) {
        MainActivity.serverOffset = offset;
    }

    /**
     * Reads every persisted value; prefs must already be assigned, which onCreate does just before
     * calling this.
     */
    void loadState() {

        float fLatitudeUltimaLocalizacion = prefs.getFloat(
                "latitudeultimalocalizacion", -100);
        float fLongitudeUltimaLocalizacion = prefs.getFloat(
                "longitudeultimalocalizacion", -100);
        long lOffsetHoraServidor = prefs.getLong("offsethoraservidor", 0);

        runCount = prefs.getInt("numejecuciones", 0);
        evaluated = prefs.getBoolean("evaluada", false);
        lastAttemptStamp = prefs.getLong("stamp_ult_intento_horaservidor", 0);

        // Math.abs folds negative coordinates into the range checks. For example, -33.9 becomes
        // 33.9 and passes, while the default -100 becomes 100, fails the latitude test and leaves
        // lastLocation untouched.
        float pLatitude = Math.abs(fLatitudeUltimaLocalizacion);
        float pLongitude = Math.abs(fLongitudeUltimaLocalizacion);

        // -100 marks a location that was never stored
        if (pLatitude >= 0 && pLatitude <= 90 && pLongitude >= 0
                && pLongitude <= 180) {

            // Only latitude and longitude are restored; the other Location fields keep their
            // defaults.
            lastLocation = new Location("");

            lastLocation.setLatitude(fLatitudeUltimaLocalizacion);

            lastLocation.setLongitude(fLongitudeUltimaLocalizacion);

        }

        statusMessage = "cargarEstado: Latitude="
                + fLatitudeUltimaLocalizacion + ",Longitude="
                + fLongitudeUltimaLocalizacion + ", Offset="
                + lOffsetHoraServidor + ", Nº Ejecuciones=" + runCount + ", Evaluada="
                + evaluated;

        Log.d(TAG, statusMessage);
        serverOffset = lOffsetHoraServidor;

        // Base totals per tool and level; saveState adds the controller's counts on top of these.
        radarLevel1Count = prefs.getInt(PreferenceKeys.radarLevel1Key, 0);
        radarLevel2Count = prefs.getInt(PreferenceKeys.radarLevel2Key, 0);
        radarLevel3Count = prefs.getInt(PreferenceKeys.radarLevel3Key, 0);
        cameraLevel1Count = prefs.getInt(PreferenceKeys.cameraLevel1Key, 0);
        cameraLevel2Count = prefs.getInt(PreferenceKeys.cameraLevel2Key, 0);
        cameraLevel3Count = prefs.getInt(PreferenceKeys.cameraLevel3Key, 0);
        magnetoLevel1Count = prefs.getInt(PreferenceKeys.magnetoLevel1Key, 0);
        magnetoLevel2Count = prefs.getInt(PreferenceKeys.magnetoLevel2Key, 0);
        magnetoLevel3Count = prefs.getInt(PreferenceKeys.magnetoLevel3Key, 0);

        // Missing keys fall back to AbstractRadarView.defaultTimeoutMs and
        // GhostRadarView.cycleDurationMs.
        remainingGaussTriggerMs = prefs.getLong("tiempoRestanteDisparoTriggerMsgGaussMeter", AbstractRadarView.defaultTimeoutMs);

        remainingDrawTriggerMs = prefs.getLong("tiempoRestanteDisparoTriggerMsgDrawView", GhostRadarView.cycleDurationMs);

        // Pushes the restored values into the views' static fields, which saveState reads back on
        // pause, so the timers carry over between launches.
        AbstractRadarView.elapsedMs = remainingGaussTriggerMs;
        GhostRadarView.remainingTimeMs = remainingDrawTriggerMs;

    }

    /**
     * Asks the thread to stop, then blocks the caller until the thread's run has ended, retrying
     * join after each interrupt. Does nothing when no thread was ever started.
     */
    void stopSamplingThread() {
        statusMessage = "Finalizando hilo...";

        if (samplingThread != null) {

            samplingThread.setRunning(false);

            // Keep waiting until the thread has really finished
            while (true) {
                try {
                    samplingThread.join();
                    break;
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /**
     * Writes location, offset, run count, evaluated flag and stamp, then the nine totals when a
     * controller exists, then the two timer values, all in one commit.
     */
    public void saveState() {

        // -100 is the value loadState rejects, so a null location is stored as no location.
        float latitude = -100;
        float longitude = -100;

        SharedPreferences.Editor editor = prefs.edit();

        if (lastLocation != null) {
            latitude = (float) MainActivity.lastLocation.getLatitude();
            longitude = (float) MainActivity.lastLocation.getLongitude();
        }

        statusMessage = "guardarEstado: Latitude=" + latitude + ",Longitude="
                + longitude + ", Offset=" + serverOffset + ", Nº Ejecuciones="
                + runCount + ", Evaluada=" + evaluated;

        Log.d(TAG, statusMessage);

        editor.putFloat("latitudeultimalocalizacion", latitude);
        editor.putFloat("longitudeultimalocalizacion", longitude);
        editor.putLong("offsethoraservidor", serverOffset);
        editor.putInt("numejecuciones", runCount);
        editor.putBoolean("evaluada", evaluated);
        editor.putLong("stamp_ult_intento_horaservidor", lastAttemptStamp);

        // Without a controller only the base values are kept unchanged, since none of the nine
        // counter keys are written.
        if (ghostController != null) {
            // Each key receives the loaded base plus this session's controller count. For example,
            // base 3 and controller count 2 write 5, which the next loadState reads as the new
            // base.
            editor.putInt(PreferenceKeys.radarLevel1Key, radarLevel1Count
                    + ghostController.ghostManager.getRadarCount(HuntTypes.typeFirst));

            editor.putInt(PreferenceKeys.radarLevel2Key, radarLevel2Count
                    + ghostController.ghostManager.getRadarCount(HuntTypes.typeSecond));

            editor.putInt(PreferenceKeys.radarLevel3Key, radarLevel3Count
                    + ghostController.ghostManager.getRadarCount(HuntTypes.typeThird));

            editor.putInt(PreferenceKeys.cameraLevel1Key, cameraLevel1Count
                    + ghostController.ghostManager.getCameraCount(HuntTypes.typeFirst));

            editor.putInt(PreferenceKeys.cameraLevel2Key, cameraLevel2Count
                    + ghostController.ghostManager.getCameraCount(HuntTypes.typeSecond));

            editor.putInt(PreferenceKeys.cameraLevel3Key, cameraLevel3Count
                    + ghostController.ghostManager.getCameraCount(HuntTypes.typeThird));

            editor.putInt(PreferenceKeys.magnetoLevel1Key, magnetoLevel1Count
                    + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeFirst));

            editor.putInt(PreferenceKeys.magnetoLevel2Key, magnetoLevel2Count
                    + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeSecond));

            editor.putInt(PreferenceKeys.magnetoLevel3Key, magnetoLevel3Count
                    + ghostController.ghostManager.getMagnetoCount(HuntTypes.typeThird));
        }

        // Taken from the views' static fields rather than the remaining... fields here, so
        // whatever the views reached during the session is what gets stored.
        editor.putLong("tiempoRestanteDisparoTriggerMsgGaussMeter", AbstractRadarView.elapsedMs);
        editor.putLong("tiempoRestanteDisparoTriggerMsgDrawView", GhostRadarView.remainingTimeMs);

        // commit writes synchronously on the calling thread, so the values are stored before
        // onPause goes on.
        editor.commit();

    }

    /**
     * Builds a new TickThread each time because a Java thread can't be started twice; any earlier
     * thread must already be stopped, which onPause does through stopSamplingThread.
     */
    void startSamplingThread() {
            statusMessage = "Iniciando hilo...";

            // This activity is passed in as the FrameListener whose onFrame hands frame deltas to
            // the controller.
            samplingThread = new TickThread(this, 20, this.getApplicationContext());
            samplingThread.setRunning(true);
            samplingThread.start();
    }

    void initGhostController() {
        ghostController = new GhostController(this);
    }

    void initVibrator() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    /**
     * Receives the time since the last frame; ignored until initGhostController has run.
     */
    @Override
    public void onFrame(long deltaTime) {

        if (ghostController != null) {
            ghostController.onTick(deltaTime);
        }
    }

    /**
     * Updates the static stamp and, once prefs exist, commits it at once instead of waiting for
     * saveState.
     */
    public void setLastAttemptStamp(Long lastAttempt) {

        lastAttemptStamp = lastAttempt;
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("stamp_ult_intento_horaservidor", lastAttemptStamp);
            editor.commit();
        }
    }

    public abstract void setupFragments();


    public abstract void selectPage(int position);


    /**
     * Shows the request and result codes in a long toast; a cancelled result closes this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        statusMessage = "requestCode=" + requestCode + "\n" + "resultCode=" + resultCode;
        Toast.makeText(MainActivity.this, statusMessage, Toast.LENGTH_LONG)
                .show();

        if (resultCode == RESULT_CANCELED) {
            finish();

        }
    }

    /**
     * Moves the pager to the tab's page, then checks which of the five fragments the adapter
     * returns for that position. That fragment is told it is visible and the other four that they
     * are hidden. A fragment that matches none of them changes nothing.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        statusMessage = "onTabSelected => " + tab.getPosition();
        Log.d(TAG, statusMessage);

        viewPager.setCurrentItem(tab.getPosition());

        Fragment currentFragment = pagerAdapter.getItem(tab.getPosition());

        MagnetophoneFragment magnetoFragment = pagerAdapter
                .getMagnetophoneFragment();

        PoligrafoFragment poligrafoFragment = pagerAdapter.getPoligrafoFragment();

        ScanFragment scanFragment = pagerAdapter.getScanFragment();

        OsmFragment osmFragment = pagerAdapter.getOsmFragment();

        CameraButtonFragment photoFragment = pagerAdapter.getCameraFragment();

        // Only the fragment of the selected tab stays active
        if (currentFragment != null) {

            // In every branch the magnetophone fragment is switched through setVisibleToUser, the
            // other four through onVisibleChanged, and null getters are skipped.
            if (currentFragment.equals(magnetoFragment)) {
                statusMessage = "Magnetophone!!";
                Log.d(TAG, statusMessage);
                if (magnetoFragment != null) {
                    magnetoFragment.setVisibleToUser(true);
                }
                if (poligrafoFragment != null) {
                    poligrafoFragment.onVisibleChanged(false);
                }
                if (scanFragment != null) {
                    scanFragment.onVisibleChanged(false);
                }
                if (osmFragment != null) {
                    osmFragment.onVisibleChanged(false);
                }
                if (photoFragment != null) {
                    photoFragment.onVisibleChanged(false);
                }

            } else if (currentFragment.equals(poligrafoFragment)) {

                statusMessage = "Polígrafo!!";
                Log.d(TAG, statusMessage);

                if (magnetoFragment != null) {
                    magnetoFragment.setVisibleToUser(false);
                }
                if (poligrafoFragment != null) {
                    poligrafoFragment.onVisibleChanged(true);
                }
                if (scanFragment != null) {
                    scanFragment.onVisibleChanged(false);
                }
                if (osmFragment != null) {
                    osmFragment.onVisibleChanged(false);
                }
                if (photoFragment != null) {
                    photoFragment.onVisibleChanged(false);
                }

            } else if (currentFragment.equals(scanFragment)) {

                statusMessage = "Gaussmeter!!";
                Log.d(TAG, statusMessage);

                if (magnetoFragment != null) {
                    magnetoFragment.setVisibleToUser(false);
                }
                if (poligrafoFragment != null) {
                    poligrafoFragment.onVisibleChanged(false);
                }
                if (scanFragment != null) {
                    scanFragment.onVisibleChanged(true);
                }
                if (osmFragment != null) {
                    osmFragment.onVisibleChanged(false);
                }
                if (photoFragment != null) {
                    photoFragment.onVisibleChanged(false);
                }

            } else if (currentFragment.equals(osmFragment)) {

                statusMessage = "Radar!!";
                Log.d(TAG, statusMessage);

                if (magnetoFragment != null) {
                    magnetoFragment.setVisibleToUser(false);
                }
                if (poligrafoFragment != null) {
                    poligrafoFragment.onVisibleChanged(false);
                }
                if (scanFragment != null) {
                    scanFragment.onVisibleChanged(false);
                }
                if (osmFragment != null) {
                    osmFragment.onVisibleChanged(true);
                }
                if (photoFragment != null) {
                    photoFragment.onVisibleChanged(false);
                }

            } else if (currentFragment.equals(photoFragment)) {

                statusMessage = "Cámara!!";
                Log.d(TAG, statusMessage);

                if (magnetoFragment != null) {
                    magnetoFragment.setVisibleToUser(false);
                }
                if (poligrafoFragment != null) {
                    poligrafoFragment.onVisibleChanged(false);
                }
                if (scanFragment != null) {
                    scanFragment.onVisibleChanged(false);
                }
                if (osmFragment != null) {
                    osmFragment.onVisibleChanged(false);
                }
                if (photoFragment != null) {
                    photoFragment.onVisibleChanged(true);
                }
            }
        }

    }


    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * prefs is assigned before loadState, which reads it. State is loaded before the controller is
     * built, and the run count is raised only at the very end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The listener below pads the root view by the system bar insets and returns them
        // unconsumed, so child views still receive them.
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), true);

        setContentView(R.layout.main_activity);


        final View rootView = findViewById(R.id.main);
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, insets) -> {
            Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(
                    systemInsets.left,
                    systemInsets.top,
                    systemInsets.right,
                    systemInsets.bottom
            );
            return insets;
        });

        this.analytics = FirebaseAnalytics.getInstance(this);

        configManager = ConfigManager.getInstance();
        configManager.init(this);

        appContext = getApplicationContext();

        // osmdroid's configuration comes from the default shared preferences, a separate store
        // from the one loadState and saveState use.
        Configuration.getInstance().load(appContext,
                PreferenceManager.getDefaultSharedPreferences(appContext));

        CloudmadeUtil.retrieveCloudmadeKey(getApplicationContext());

        // Keeps the screen on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        packageName = getApplicationContext().getPackageName();

        statusMessage = "scaledDensity="
                + getResources().getDisplayMetrics().scaledDensity;
        Log.d(TAG, statusMessage);

        // Private store read by loadState and written by saveState and setLastAttemptStamp.
        this.prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

        loadState();

        // The controller must exist before the tracker and sound manager are wired to it below.
        initGhostController();

        // Both static alert flags are set before the tracker is built, so it starts with these
        // alerts marked as shown.
        OrientationTracker.wifiAlertShown = OrientationTracker.locationAlertShown = true;
        orientationTracker = new OrientationTracker(
                appContext, this, ghostController);

        ghostController.setOrientationTracker(orientationTracker);

        soundManager = new SoundManager(this);

        ghostController.setSoundManager(soundManager);

        if (soundManager != null) {
            soundManager.create();
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // Tab navigation
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }

        // Assigned to the static field that onTabSelected reads.
        pagerAdapter = new MainPagerAdapter(
                getSupportFragmentManager(), getApplicationContext(), this);

        viewPager = findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);

        // Keeps up to five pages on each side alive, so switching tabs does not destroy the tool
        // fragments.
        viewPager.setOffscreenPageLimit(5);

        // Keep the selected tab in sync with the swiped page
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Selecting the tab calls onTabSelected, which sets the pager to this same
                // position, so swipes and tab taps end in the same state.
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // One tab per adapter page, titled from the adapter, with this activity as listener so tab
        // taps reach onTabSelected.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar
                    .newTab()
                    .setText(pagerAdapter.getPageTitle(i))
                    .setTabListener(this));
        }

        initVibrator();

        startLoopMusic();

        statusMessage = "primeravez=" + firstRun + ",  numejecuciones="
                + runCount;

        Log.d(TAG, statusMessage);

        // For example, a stored count of 4 becomes 5 here, and saveState writes it back in
        // onPause.
        if (firstRun) {

            runCount++;
            firstRun = false;
        }
    }

    /**
     * Stops the sound manager and releases the looping player; state is saved in onPause, which
     * runs before this.
     */
    @Override
    protected void onDestroy() {
        statusMessage = "onDestroy";
        Log.d(TAG, statusMessage);

        if (soundManager != null) {
            soundManager.stop();
        }
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        statusMessage = "onPause";
        Log.d(TAG, statusMessage);

        if (pendingReset) {
            pendingReset = false;
        }

        if (resumed || leaving) {
            leaving = false;

        }
        // The thread is stopped before saveState so the controller's counts are no longer being
        // advanced while they are written.
        stopSamplingThread();

        if (orientationTracker != null) {
            orientationTracker.pause();
        }

        if (soundManager != null) {
            soundManager.pause();

        }

        // Pauses only a player that is playing; onResume calls start on it again.
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            }
        }

        saveState();

        super.onPause();
    }

    /**
     * Starts a new sampling thread every time, matching the join in onPause. Calling start on a
     * paused MediaPlayer continues playback.
     */
    @Override
    protected void onResume() {

        super.onResume();
        statusMessage = "onResume";
        Log.d(TAG, statusMessage);

        leaving = false;

        resumed = true;

        startSamplingThread();

        if (orientationTracker != null) {
            orientationTracker.resume();
        }

        if (soundManager != null) {
            soundManager.resume();

        }

        if (player != null) {
            player.start();
        }

    }

    /**
     * Marks that the user is leaving before the default back handling, which may finish the
     * activity and so lead to onPause.
     */
    @Override
    public void onBackPressed() {
        leaving = true;

        super.onBackPressed();
    }

}
