package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.ResultActivity;
import com.cyredor.ghostsandspirits.views.RadarItemOverlay;
import com.cyredor.ghostsandspirits.views.RadarView;

import java.util.ArrayList;

import config.ConfigManager;
import controller.GhostController;
import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ScaleBarOverlay;

/**
 * Base for the map page. radarView, points, showToasts and mainActivity are static, so all
 * instances share them, and the last created view replaces radarView for every instance.
 */
abstract public class MapFragment extends Fragment {
    // Fields
    public static final String TAG = "h";
    static MainActivity mainActivity; // To call functions of the others activities

    //Views
    FrameLayout mapContainer;
    MapView mapView;
    Button mainButton;
    Button secondaryButton;
    static RadarView radarView;
    static boolean showToasts;
    String status = "";
    float mapOrientation = 0.0f;
    // Contexts
    public Context context;
    public Activity activity;
    IMapController mapController;
    GeoPoint lastPosition;
    float heading = 0.0f;
    float pitch = 0.0f;
    float orientationDegrees = 0.0f;
    static ArrayList points;
    boolean viewsReady = false;
    boolean paused = true;
    boolean mapVisible = false;

    /**
     * Clears paused; onPause sets it back.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Refreshes the user's location on the map.
     * Obtains the current location from the game controller held by MainActivity and updates the map view.
     */
    void refreshLocation() {
        // Obtenemos el controlador desde la actividad principal
        GhostController game = MainActivity.ghostController;

        if (game != null) {
            // Obtenemos la ubicación del jugador desde el controlador
            Location location = game.getCurrentLocation();
            if (location != null) {
                // Actualizamos la ubicación en el mapa
                updateLocation(location);
            }
        }
    }

    /**
     * Called when the fragment's page visibility changes.
     * Toggles the radar sweep and, when visible, checks the storage permission and requests it if missing.
     */
    public void onVisibleChanged(boolean fragmentVisible) {
        status = TAG + "-> visible=" + fragmentVisible;
        Log.d(TAG, status);
        mapVisible = fragmentVisible;
        GhostController game = MainActivity.ghostController;
        if (game != null) {
            game.setRadarSweepEnabled(fragmentVisible);
        }
        // While storage permission is missing, it is requested again each time the page is shown.
        if (fragmentVisible) {
            ConfigManager permissions = ConfigManager.getInstance();
            if (permissions.hasStoragePermission()) {
                status = "Permission STORAGE OK!";
                if (showToasts && context != null) {
                    Toast.makeText(context, status, Toast.LENGTH_LONG).show();
                }
            } else {
                status = "Permission STORAGE Fail!";
                if (showToasts && context != null) {
                    Toast.makeText(context, status, Toast.LENGTH_LONG).show();
                }
                permissions.requestPermission(true, true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * Drops the update until the location, mapController and getActivity() are all set. lastPosition is a
     * field that the posted runnable reads only when it runs, so a newer call can replace it first
     * and the map then moves to the latest position.
     */
    public void updateLocation(Location location) {
        if (location == null || mapController == null || getActivity() == null) {
            return;
        }
        lastPosition = new GeoPoint(location.getLatitude(), location.getLongitude());
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mapController.setCenter(lastPosition);
            }
        });
        // Redraws only while the page is shown. postInvalidate may be called off the UI thread.
        if (mapVisible) {
            mapView.postInvalidate();
        }
    }

    /**
     * Turns the map opposite to the heading so the heading stays up. For example, a heading of 90
     * gives a map orientation of -90. activity, mapView and radarView must already be set. The
     * radar gets the heading on the calling thread, not the UI thread.
     */
    public void setOrientation(float headingAngle) {
        orientationDegrees = headingAngle;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                mapView.setMapOrientation(-orientationDegrees);
            }
        });
        radarView.setHeading(headingAngle);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Configuration.getInstance().setUserAgentValue("com.cyredor.ghostsandspirits");
    }

    /**
     * The order matters. findViews fills mapView and radarView, and setupMap creates
     * mapController. Only after both can the game controller be given the views and the first
     * location be drawn.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Called when the Fragment's View is instantiated
        status = "onCreateView";
        Log.i(TAG, status);
        // Inflate the Map Layout we defined in XML
        rootView = inflater.inflate(R.layout.map_layout, null, true);
        // We can reference any View inflated from the XML using the rootView.findViewById
        this.findViews(rootView);
        setupMap();
        setupListeners();
        radarView.setMyOpenMapView(mapView);
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) {
            radarView.setGame(sceneController);
        }
        registerWithGame();
        refreshLocation();
        viewsReady = true;
        ViewGroup.LayoutParams params = mapView.getLayoutParams();
        // Makes the map a square as wide as the display. For example, a display 1080 px wide gives
        // a 1080 x 1080 map.
        params.width = params.height = getResources().getDisplayMetrics().widthPixels;

        return rootView; // We must return a valid View to be displayed
    }

    @Override
    public void onDestroy() {
        if (radarView != null) {
            radarView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    /**
     * mainActivity is static, and clicks do nothing while it is null.
     */
    void setupListeners() {
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) mainActivity.setupFragments();
            }
        });

        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) mainActivity.selectPage(ResultActivity.radarTab);
            }
        });

    }

    /**
     * Must run after setupMap, or a null mapController is handed to the game controller.
     */
    void registerWithGame() {
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) {
            sceneController.setMapFragment(this);
            sceneController.setRadarView(radarView);
            sceneController.setMapView(mapView);
            sceneController.setMapController(mapController);
        }
    }

    /**
     * Each call adds one more overlay. Any exception, including one from a null ghostController, is
     * swallowed, and then no overlay is added.
     */
    public void addOverlay() {
        try {
            points = MainActivity.ghostController.getGhosts();
            float density = getResources().getDisplayMetrics().scaledDensity;
            RadarItemOverlay ghostsOverlay = new RadarItemOverlay(density, points, null, context);
            mapView.getOverlays().add(ghostsOverlay);
            ghostsOverlay.setRadarView(radarView);
        } catch (Exception e) {
        }
    }

    void findViews(View rootView) {
        status = "findViews";
        Log.i(TAG, status);
        mapContainer = rootView.findViewById(R.id.map_container);
        mapView = rootView.findViewById(R.id.mapview);
        radarView = rootView.findViewById(R.id.radarView);
        mainButton = rootView.findViewById(R.id.main_button);
        secondaryButton = rootView.findViewById(R.id.secondary_button);
    }

    void setupMap() {
        // Start with a base rotation of 0 degrees
        mapOrientation = 0.0f;
        float density = getResources().getDisplayMetrics().scaledDensity;
        status = "scaledDensity=" + density;
        Log.i(TAG, status);
        String[] TMarray = new String[]{"https://a.tile.thunderforest.com/cycle/",
                "https://b.tile.thunderforest.com/cycle/", "https://c.tile.thunderforest.com/cycle/"};
        // Scales with density and truncates. A density of 1.5 gives 499, and 3.0 gives 998.
        int tileSize = (int) ((density / 1.5f) * 499.2f);
        // The 17 here matches setMaxZoomLevel and the value passed to mapController below.
        XYTileSource customProvider = new XYTileSource(
                "CycleMap", 0, 17, tileSize,
                ".png", TMarray);
        mapView.setTileSource(customProvider);
        mapView.setBuiltInZoomControls(true);
        mapView.setMapOrientation(mapOrientation);
        mapController = mapView.getController();
        mapView.setMaxZoomLevel(17d);
        mapController.setZoom(17);
        ScaleBarOverlay overlay = new ScaleBarOverlay(mapView);
        mapView.getOverlays().add(overlay);
    }
}
