/*
 * Runs the app's tabbed main screen. onCreate restores counters, location and timers from the
 * "MisPreferencias" store, builds the GameEngine, attaches a ViewportController and EffectsPlayer
 * to it, then fills a ViewPager whose pages are mirrored as action bar tabs. Page changes from
 * either the pager or the tabs end in showPageFragment, which marks the matching fragment visible.
 * onResume and onPause start and stop a SensorThread, the controllers and a looping sound, and
 * onPause saves state. Much of the state is static, so other classes share it and it outlives a
 * single instance.
 */
package com.cyredor.ghostsandspirits;

import sensors.SensorThread;
import listeners.TimeListener;
import engine.GameEngine;
import constants.IntentExtras;
import consent.ConsentManager;
import viewport.ViewportController;
import effects.EffectsPlayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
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
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.cyredor.ghostsandspirits.fragments.MyFragmentPagerAdapter;
import com.cyredor.ghostsandspirits.fragments.MyGaussMeterFragment;
import com.cyredor.ghostsandspirits.fragments.MyMagnetophoneFragment;
import com.cyredor.ghostsandspirits.fragments.MyOSMFragment;
import com.cyredor.ghostsandspirits.fragments.MyPoligrafoFragment;
import com.cyredor.ghostsandspirits.fragments.MyPreviewCameraFragment;
import com.cyredor.ghostsandspirits.views.CustomEventView;
import com.cyredor.ghostsandspirits.views.GaussMeterEvents;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.util.CloudmadeUtil;

@SuppressLint("NewApi")
public abstract class MainFragmentActivityBase extends AppCompatActivity implements TimeListener, ActionBar.TabListener {

	static final String TAG = "MainFragmentActivityBase";

	public static String packageName;

	/**
	 * Static so other classes can reach the engine; createAppController replaces it on every
	 * onCreate.
	 */
	public static GameEngine appController;

	String statusText = "";

	/**
	 * Restored by loadState, raised once per new instance in onCreate and written by saveState, so
	 * it counts activity creations across launches.
	 */
	public static int runCount = 0;

	ViewPager viewPager = null;

	static MyFragmentPagerAdapter pagerAdapter;

	EffectsPlayer effectsPlayer = null;

	ViewportController viewportController = null;

	SensorThread sensorThread;

	/**
	 * saveState writes this position, and loadState only rebuilds it when both stored coordinates
	 * pass its range check; otherwise the field keeps whatever value it already had.
	 */
	public static Location lastLocation = null;

	/**
	 * Written under the same preference key by both saveState and saveLastAttemptStamp.
	 */
	public static long lastAttemptStamp = 0;

	public static long lastOffset = 0; // Desfase de la hora del servidor respecto a la del terminal

	public static boolean evaluated = false;

	private Vibrator vibrator;

	MediaPlayer mediaPlayer;

	private SharedPreferences preferences;

	/**
	 * The nine counters hold the totals loaded from preferences at creation. saveState writes each
	 * one plus the live value from appController.eventStats, so totals accumulate across launches.
	 * For example, 5 stored plus 3 this session writes 8.
	 */
	int primaryDetections = 0;

	int secondaryDetections = 0;

	int tertiaryDetections = 0;

	int primaryAlerts = 0;

	int secondaryAlerts = 0;

	int tertiaryAlerts = 0;

	int primaryReadings = 0;

	int secondaryReadings = 0;

	int tertiaryReadings = 0;

	/**
	 * An instance field, so it is true on every newly created activity; onCreate clears it right
	 * after the single increment of runCount.
	 */
	public boolean firstRun = true;

	/**
	 * Filled by loadState and copied into the static timers of GaussMeterEvents and
	 * CustomEventView.
	 */
	public static long gaussTimerRemaining;

	public static long drawTimerRemaining;

	public static boolean pausedFlag = false;

	boolean resumedFlag = true;

	boolean backPressedFlag = false;

	FirebaseAnalytics firebaseAnalytics;
	ConsentManager consentManager;
	Context appContext;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Window window = getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		WindowCompat.setDecorFitsSystemWindows(window, true);
		setContentView(R.layout.activity_fragment_main);
		// Ajuste EDGE-TO-EDGE: aplicar los insets como relleno de la vista raíz
		final View rootView = findViewById(R.id.rootContainer);
		// Pads the root view by the system bar insets so content is not drawn under them; for
		// example, a 24px status bar becomes 24px of top padding.
		ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
			Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
			v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
			// Returning the insets unchanged passes them on to child views as well.
			return insets;
		});
		
		this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		this.consentManager = ConsentManager.getInstance();
		consentManager.gatherConsent(this);

		appContext = this.getApplicationContext();

		// osmdroid's configuration is loaded from the default preferences before the pager adapter
		// below can create the map fragment.
		Configuration.getInstance().load(appContext,
				PreferenceManager.getDefaultSharedPreferences(appContext));

		CloudmadeUtil.retrieveCloudmadeKey(this.getApplicationContext());

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		packageName = getApplicationContext().getPackageName();

		statusText = "scaledDensity=" + getResources().getDisplayMetrics().scaledDensity;

		Log.d(TAG, statusText);

		// This must be assigned before loadState, which reads every value through this field.
		this.preferences = this.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE); // Hemos de especificar la constante MODE_PRIVATE

		// Recuperar los datos que queremos almacenando en el archivo de preferencias
		this.loadState();

		// The engine must exist before the viewport controller and effects player are built and
		// attached to it, and before saveState adds its event stats.
		this.createAppController();

		ViewportController.enabled = true;

		ViewportController.active = true;

		viewportController = new ViewportController(getApplicationContext(), this, appController);

		appController.setViewportController(viewportController);

		effectsPlayer = new EffectsPlayer(this);

		appController.setEffectsPlayer(effectsPlayer);

		if(effectsPlayer != null) {

			effectsPlayer.start();

		}

		ActionBar actionBar;

		actionBar = getSupportActionBar();
		
		if(actionBar != null) {
		
			// set the navigation mode to tabs
	
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);  
	
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
	
		}

		// Static, so showPageFragment and any other instance use the adapter most recently built
		// here.
		pagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), this, this);

		viewPager = findViewById(R.id.pager);

		viewPager.setAdapter(pagerAdapter);

		// Keeps up to five pages on each side of the current one attached, so switching pages does
		// not recreate their fragments.
		viewPager.setOffscreenPageLimit(5);

		// Styling the title strip is optional: a missing view is skipped and any exception is only
		// logged.
		try {

			PagerTabStrip pagerTabStrip = findViewById(R.id.pager_title_strip);
	
			if(pagerTabStrip != null) {
	
				pagerTabStrip.setDrawFullUnderline(true);
	
				pagerTabStrip.setTabIndicatorColor(Color.RED);
	
				pagerTabStrip.setTextColor(Color.BLACK);
	
				pagerTabStrip.setBackgroundColor(Color.WHITE);
	
			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		// Swipes keep the action bar tab in step and update fragment visibility. Tab clicks come
		// back through onTabSelected, which sets the pager to the page it already shows, so this
		// listener does not fire a second time.
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				if(actionBar != null) {

					actionBar.setSelectedNavigationItem(position);

				}

				// Additional custom handling for the selected page or tab

				showPageFragment(position);

			}

		});

		if(actionBar != null) {

			// One tab per page, titled from the adapter, so a tab's index equals its page index.
			for(int i = 0; i < pagerAdapter.getCount(); i++) {

				actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));

			}

		}

		// onPageSelected does not fire for the page shown at start, so visibility is set here for
		// the initial item.
		this.showPageFragment(viewPager.getCurrentItem());

		this.initVibrator();

		this.startLoopingSound();

		statusText = "primeravez=" + firstRun + ", " + " numejecuciones=" + runCount;

		Log.d(TAG, statusText);

		// Because firstRun is true on each new instance, every creation adds one: a stored count
		// of 3 becomes 4 and is saved at the next onPause.
		if(firstRun) {

			runCount++;

			firstRun = false;

		}

	}

	private void startLoopingSound() {

		if(mediaPlayer != null) {

			mediaPlayer.release();

		}

		// MediaPlayer.create returns null when the resource cannot be prepared, and looping and
		// starting are then skipped.
		mediaPlayer = MediaPlayer.create(this, R.raw.c37mzp_ms0209883_mons);

		if(mediaPlayer != null) {

			mediaPlayer.setLooping(true);

			mediaPlayer.start();

		}

	}

	@Override
	protected void onResume() {

		super.onResume();

		statusText = "onResume";

		Log.d(TAG, statusText);

		backPressedFlag = false;

		this.resumedFlag = true;

		// A new thread is built on every resume because onPause ended the previous one, and a Java
		// Thread cannot be started twice.
		startSensorThread();

		if(viewportController != null) {

			viewportController.resume();

		}

		if(effectsPlayer != null) {

			effectsPlayer.resume();

		}

		if(mediaPlayer != null) {

			// Restarts the looping sound that onPause paused.
			mediaPlayer.start();

		}

	}

	@Override
	protected void onPause() {

		statusText = "onPause";

		Log.d(TAG, statusText);

		if (pausedFlag) {

			pausedFlag=false;

		}

		if ((resumedFlag) || backPressedFlag)  {

			backPressedFlag = false;

		}

		// The sensor thread is joined first, so the controllers, the sound and saveState all run
		// after it has ended.
		stopSensorThread();

		if(viewportController != null) {

			viewportController.pause();

		}

		if(effectsPlayer != null) {

			effectsPlayer.pause();

		}

		if(mediaPlayer != null) {

			if(mediaPlayer.isPlaying()) {

				mediaPlayer.pause();

			}

		}

		// Llamamos al método saveState que guardará en el archivo de preferencias los datos que interesen

		saveState();

		super.onPause();

	}

	@Override
	protected void onDestroy() {

		statusText = "onDestroy";

		Log.d(TAG, statusText);

		if(effectsPlayer != null) {

			effectsPlayer.release();

		}

		if(mediaPlayer != null) {

			mediaPlayer.release();

		}

		super.onDestroy();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		statusText = "requestCode=" + requestCode + "\n" + "resultCode=" + resultCode;

		Toast.makeText(this, statusText, Toast.LENGTH_LONG).show();

		// Any cancelled result closes the activity, whatever the request code; other results only
		// show the toast.
		if (resultCode == RESULT_CANCELED) {

			finish();

		}

	}
	@Override
	public void onBackPressed() {

		this.backPressedFlag = true;

		super.onBackPressed();
	}

	void createAppController() {

		appController = new GameEngine(this);

	}

	void initVibrator() {

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

	}

	void stopSensorThread() {

		statusText = "Finalizando hilo...";

		if(sensorThread != null) {
			sensorThread.setRunning(false);

			boolean retry = true;

			// join blocks the caller until the sensor thread ends. An interrupt only restarts the
			// wait, so this returns only once the thread has finished.
			while (retry) {

				try {

					sensorThread.join();

					retry = false;

				} catch (InterruptedException e) {

					// we will try it again and again...

				}

			}
		}

	}

	void startSensorThread() {

		statusText = "Iniciando hilo...";

		sensorThread = new SensorThread(this, 20, this.getApplicationContext());

		sensorThread.setRunning(true);

		sensorThread.start();

	}

	@Override
	public void onTimeChanged(long time) {

		// The static engine is null until the first createAppController, and ticks that arrive
		// before then are dropped.
		if(appController != null) {

			appController.onTimeChanged(time);

		}

	}

	public abstract void refreshContent();

	public abstract void selectPage(int index);

	/**
	 * Writes every persisted value through one editor. commit is synchronous, so the values are
	 * stored before onPause calls super.
	 */
	public void saveState() {

		SharedPreferences.Editor editor = this.preferences.edit(); // Objeto con el que podremos editar las preferencias

		float latitud;

		float longitud;

		if(lastLocation != null) {

			latitud = (float)lastLocation.getLatitude();

			longitud = (float)lastLocation.getLongitude();

		} else {

			// -100 lies outside both coordinate ranges, so loadState treats it as no location.
			latitud = -100;

			longitud = -100;

		}

		statusText = "guardarEstado: Latitude=" + latitud +
				",Longitude=" + longitud +
				", " +
				"Offset=" + lastOffset +
				", Nº Ejecuciones=" + runCount +
				", " +
				"Evaluada=" + evaluated;

		Log.d(TAG, statusText);

		editor.putFloat("latitudeultimalocalizacion", latitud);

		editor.putFloat("longitudeultimalocalizacion", longitud);

		editor.putLong("offsethoraservidor", lastOffset);

		editor.putInt("numejecuciones", runCount);

		editor.putBoolean("evaluada", evaluated);

		editor.putLong("stamp_ult_intento_horaservidor", lastAttemptStamp);

		// Stats are written only while the engine exists; otherwise the stored totals under these
		// keys are left as they were.
		if(appController != null) {

			editor.putInt(IntentExtras.ExtrasKeys.DETECTIONS_PRIMARY, primaryDetections + appController.eventStats.getDetections(IntentExtras.EventType.PRIMARY));

			editor.putInt(IntentExtras.ExtrasKeys.DETECTIONS_SECONDARY, secondaryDetections + appController.eventStats.getDetections(IntentExtras.EventType.SECONDARY));

			editor.putInt(IntentExtras.ExtrasKeys.DETECTIONS_TERTIARY, tertiaryDetections + appController.eventStats.getDetections(IntentExtras.EventType.TERTIARY));

			editor.putInt(IntentExtras.ExtrasKeys.ALERTS_PRIMARY, primaryAlerts + appController.eventStats.getAlerts(IntentExtras.EventType.PRIMARY));

			editor.putInt(IntentExtras.ExtrasKeys.ALERTS_SECONDARY, secondaryAlerts + appController.eventStats.getAlerts(IntentExtras.EventType.SECONDARY));

			editor.putInt(IntentExtras.ExtrasKeys.ALERTS_TERTIARY, tertiaryAlerts + appController.eventStats.getAlerts(IntentExtras.EventType.TERTIARY));

			editor.putInt(IntentExtras.ExtrasKeys.READINGS_PRIMARY, primaryReadings + appController.eventStats.getReadings(IntentExtras.EventType.PRIMARY));

			editor.putInt(IntentExtras.ExtrasKeys.READINGS_SECONDARY, secondaryReadings + appController.eventStats.getReadings(IntentExtras.EventType.SECONDARY));

			editor.putInt(IntentExtras.ExtrasKeys.READINGS_TERTIARY, tertiaryReadings + appController.eventStats.getReadings(IntentExtras.EventType.TERTIARY));

		}

		editor.putLong("tiempoRestanteDisparoTriggerMsgGaussMeter", GaussMeterEvents.triggerTimeRemaining);

		editor.putLong("tiempoRestanteDisparoTriggerMsgDrawView", CustomEventView.triggerTimeRemaining);

		editor.commit();

	}

	void loadState() {

		float latitud = this.preferences.getFloat("latitudeultimalocalizacion", -100);

		float longitud = this.preferences.getFloat("longitudeultimalocalizacion", -100);

		long offset = this.preferences.getLong("offsethoraservidor", 0); 

		runCount = this.preferences.getInt("numejecuciones", 0);

		evaluated = this.preferences.getBoolean("evaluada", false);

		lastAttemptStamp = this.preferences.getLong("stamp_ult_intento_horaservidor", 0);

		// Both coordinates must be non-zero, with latitude within ±90 and longitude within ±180.
		// The -100 default fails the latitude test, so no Location is built, and an exact 0 in
		// either coordinate is rejected too.
		if((Math.abs(latitud) > 0) && (Math.abs(latitud) <= 90) && (Math.abs(longitud) > 0) && (Math.abs(longitud) <= 180)) {

			lastLocation = new Location("");

			lastLocation.setLatitude(latitud);

			lastLocation.setLongitude(longitud);

		}

		statusText = "cargarEstado: Latitude=" + latitud +
				",Longitude=" + longitud +
				", " +
				"Offset=" + offset +
				", Nº Ejecuciones=" + runCount +
				", " +
				"Evaluada=" + evaluated;

		Log.d(TAG, statusText);

		lastOffset = offset;

		primaryDetections = this.preferences.getInt(IntentExtras.ExtrasKeys.DETECTIONS_PRIMARY, 0);

		secondaryDetections = this.preferences.getInt(IntentExtras.ExtrasKeys.DETECTIONS_SECONDARY, 0);

		tertiaryDetections = this.preferences.getInt(IntentExtras.ExtrasKeys.DETECTIONS_TERTIARY, 0);

		primaryAlerts = this.preferences.getInt(IntentExtras.ExtrasKeys.ALERTS_PRIMARY, 0);

		secondaryAlerts = this.preferences.getInt(IntentExtras.ExtrasKeys.ALERTS_SECONDARY, 0);

		tertiaryAlerts = this.preferences.getInt(IntentExtras.ExtrasKeys.ALERTS_TERTIARY, 0);

		primaryReadings = this.preferences.getInt(IntentExtras.ExtrasKeys.READINGS_PRIMARY, 0);

		secondaryReadings = this.preferences.getInt(IntentExtras.ExtrasKeys.READINGS_SECONDARY, 0);

		tertiaryReadings = this.preferences.getInt(IntentExtras.ExtrasKeys.READINGS_TERTIARY, 0);

		// When a key is absent, the class's default delay is used; the result is then pushed into
		// the static field of GaussMeterEvents or CustomEventView.
		gaussTimerRemaining = this.preferences.getLong("tiempoRestanteDisparoTriggerMsgGaussMeter", GaussMeterEvents.defaultTriggerDelay);

		drawTimerRemaining = this.preferences.getLong("tiempoRestanteDisparoTriggerMsgDrawView", CustomEventView.defaultTriggerDelay);

		GaussMeterEvents.triggerTimeRemaining = gaussTimerRemaining;

		CustomEventView.triggerTimeRemaining = drawTimerRemaining;

	}

	public static long getLastAttemptStamp() {

		return lastAttemptStamp;

	}

	/**
	 * Updates the static stamp even before onCreate, but persists it only once preferences have
	 * been assigned.
	 */
	public void saveLastAttemptStamp(Long stamp) {

		lastAttemptStamp = stamp;

		if(this.preferences != null) {

			SharedPreferences.Editor editor = this.preferences.edit(); // Objeto con el que podremos editar las preferencias

			editor.putLong("stamp_ult_intento_horaservidor", lastAttemptStamp);

			editor.commit();

		}

	}

	public static void setLastLocation(Location location) {

		lastLocation = location;

	}

	public static Location getLastLocation() {

		return lastLocation;

	}

	public static void setLastOffset(long offset) {

		lastOffset = offset;

	}

	public static long getLastOffset() {

		return lastOffset;

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

		// Moving the pager fires onPageSelected, which updates fragment visibility.
		viewPager.setCurrentItem(tab.getPosition());

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// probably ignore this event

	}

	/**
	 * Compares the adapter's fragment for this position with each of the five known fragments
	 * using equals. The first match is set visible and the other four hidden, null fragments are
	 * skipped, and when nothing matches no visibility changes.
	 */
	private void showPageFragment(int position) {

		if(pagerAdapter != null) {

			Fragment currentShownFragment = pagerAdapter.getItem(position);
			MyMagnetophoneFragment magnetophoneFragment = pagerAdapter.getMyMagnetophoneFrament();
			MyPoligrafoFragment poligrafoFragment = pagerAdapter.getMyPoligrafoFragment();
			MyGaussMeterFragment gaussMeterFragment = pagerAdapter.getMyGaussMeterFragment();
			MyOSMFragment osmFragment = pagerAdapter.getAndroidOpenStreetMapViewFragment();
			MyPreviewCameraFragment previewfragment = pagerAdapter.getMyPreviewCameraFragment();

			if (currentShownFragment != null) {

				statusText = "onPageSelected => " + position;

				Log.d(TAG, statusText);

				if(currentShownFragment.equals(magnetophoneFragment)) {

					statusText = "Magnetophone!!";

					Log.d(TAG, statusText);

					if(magnetophoneFragment != null) {

						magnetophoneFragment.setVisibility(true);

					}

					if(poligrafoFragment != null) {

						poligrafoFragment.setVisibility(false);

					}

					if(gaussMeterFragment != null) {

						gaussMeterFragment.setVisibility(false);

					}

					if(osmFragment != null) {

						osmFragment.setVisibility(false);

					}

					if(previewfragment != null) {

						previewfragment.setVisibility(false);

					}

				} else if(currentShownFragment.equals(poligrafoFragment)) {

					statusText = "Polígrafo!!";

					Log.d(TAG, statusText);

					if(magnetophoneFragment != null) {

						magnetophoneFragment.setVisibility(false);

					}

					if(poligrafoFragment != null) {

						poligrafoFragment.setVisibility(true);

					}

					if(gaussMeterFragment != null) {

						gaussMeterFragment.setVisibility(false);

					}

					if(osmFragment != null) {

						osmFragment.setVisibility(false);

					}

					if(previewfragment != null) {

						previewfragment.setVisibility(false);

					}

				} else if(currentShownFragment.equals(gaussMeterFragment)) {

					statusText = "Gaussmeter!!";

					Log.d(TAG, statusText);

					if(magnetophoneFragment != null) {

						magnetophoneFragment.setVisibility(false);

					}

					if(poligrafoFragment != null) {

						poligrafoFragment.setVisibility(false);

					}

					if(gaussMeterFragment != null) {

						gaussMeterFragment.setVisibility(true);

					}

					if(osmFragment != null) {

						osmFragment.setVisibility(false);

					}

					if(previewfragment != null) {

						previewfragment.setVisibility(false);

					}

				} else if(currentShownFragment.equals(osmFragment)) {

					statusText = "Radar!!";

					Log.d(TAG, statusText);

					if(magnetophoneFragment != null) {

						magnetophoneFragment.setVisibility(false);

					}

					if(poligrafoFragment != null) {

						poligrafoFragment.setVisibility(false);

					}

					if(gaussMeterFragment != null) {

						gaussMeterFragment.setVisibility(false);

					}

					if(osmFragment != null) {

						osmFragment.setVisibility(true);

					}

					if(previewfragment != null) {

						previewfragment.setVisibility(false);

					}

				} else if(currentShownFragment.equals(previewfragment)) {

					statusText = "Cámara!!";

					Log.d(TAG, statusText);

					if(magnetophoneFragment != null) {

						magnetophoneFragment.setVisibility(false);

					}

					if(poligrafoFragment != null) {

						poligrafoFragment.setVisibility(false);

					}

					if(gaussMeterFragment != null) {

						gaussMeterFragment.setVisibility(false);

					}

					if(osmFragment != null) {

						osmFragment.setVisibility(false);

					}

					if(previewfragment != null) {

						previewfragment.setVisibility(true);

					}

				}

			}

		}

	}

}
