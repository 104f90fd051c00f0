/*
 * Shows an osmdroid map with a radar view and hands both to the shared app controller. onCreate
 * sets the osmdroid user agent. onCreateView inflates the layout, sets up a cycle-map tile source
 * at zoom 17 with a scale bar, wires the buttons, links the radar, map and controller, then
 * centers on the controller's last known location. After that, updateLoc and updateRotacion move
 * the map; they can be called from any thread and post map changes to the UI thread. When the page
 * is shown, it tells the controller and asks for storage permission if it is missing.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import consent.ConsentManager;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.StatisticsActivityBase;
import com.cyredor.ghostsandspirits.views.MyItemizedOverlay;
import com.cyredor.ghostsandspirits.views.RadarView;

import java.util.ArrayList;

import org.osmdroid.api.IMapController;
import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.ScaleBarOverlay;

public abstract class MyOSMFragmentBase extends Fragment {
    public static final String TAG = MyOSMFragmentBase.class.getSimpleName();
    /**
     * When true, setVisibility also shows the storage-permission result as a long toast.
     */
    static boolean DEBUG = false;

    String msg = "";

    MapView myOpenMapView;
    IMapController myMapController;
    FrameLayout frameLayout;
    Button refreshButton;
    Button summaryButton;
    /**
     * Static, so every instance, getRadarView and the overlays use the radar found by the most
     * recently created instance.
     */
    static RadarView radarView;
    /**
     * Reset to zero in iniciarMapa and used as the map's starting orientation.
     */
    float rotacionMapa = 0;
    /**
     * Kept as fields so the UI-thread runnables in updateRotacion can read the values passed in.
     */
    float azimuthtmp=0;
    float headingtmp=0;
    float azimuthGeoNorthtmp=0;
    TextView textView1;
    RelativeLayout relativelayout;
    SeekBar seekBar1;
    /**
     * Written on the caller's thread and read later by the centering runnable, so a second
     * updateLoc before that runnable runs makes it center on the newer point.
     */
    GeoPoint locGeoPoint;


    public Context context;
    public Activity activity;
    static  MainFragmentActivityBase mainFragmentActivity;

    /**
     * Static; holds the list last fetched from the controller by cargarOverlayItemArray.
     */
    static ArrayList<OverlayItem> overlayItemArray;
    boolean loaded = false;
    boolean pausado = true;

    boolean visible = false;



    void findViews(View view){
        msg = "findViews";
        Log.i(TAG,msg);

        //Mapa
        frameLayout = view.findViewById(R.id.tfl3);
        myOpenMapView = view.findViewById(R.id.map1);
        radarView = view.findViewById(R.id.rpf);


        //Botones auxiliares
        refreshButton = view.findViewById(R.id.buton1);
        summaryButton = view.findViewById(R.id.botonResumen);


    }

    void asignarEventos(){
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainFragmentActivity!=null){mainFragmentActivity.refreshContent();}
            }
        });

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainFragmentActivity!=null){mainFragmentActivity.selectPage(StatisticsActivityBase.MODE_PANEL_TWO);}
            }
        });
    }


    void asignarViewsAGame(){

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setOsmFragment(this);
            MainFragmentActivityBase.appController.setRadarView(radarView);
            MainFragmentActivityBase.appController.setMapView(myOpenMapView);
            MainFragmentActivityBase.appController.setMapController(myMapController);
        }

    }

    /**
     * Sets up the tile source, zoom, orientation and scale bar of the map.
     */
    void iniciarMapa(){
        rotacionMapa=0;

        //configure the map
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        msg = "scaledDensity="+scaledDensity;
        Log.i(TAG,msg);

        String[] cycle_servers = {
                "https://a.tile.thunderforest.com/cycle/",
                "https://b.tile.thunderforest.com/cycle/",
                "https://c.tile.thunderforest.com/cycle/"
        };

        // Zoom range is 0 to 17, and the tile size in pixels scales with density: scaledDensity
        // 3.0 gives 3.0/1.5*499.19998 = 998.39996, cast to 998, and 1.5 gives 499.
        XYTileSource TFCycleMap = new XYTileSource("CycleMap", 0, 17, (int)(scaledDensity/1.5f*499.19998f) ,".png", cycle_servers);

        myOpenMapView.setTileSource(TFCycleMap);
        myOpenMapView.setBuiltInZoomControls(true);
        myOpenMapView.setMapOrientation(rotacionMapa);

        // The map controller exists only from here on, so this method must run before
        // asignarViewsAGame, and updateLoc does nothing before it.
        myMapController = myOpenMapView.getController();


        // Matches the tile source's maximum zoom, and the map starts fully zoomed in at that
        // level.
        myOpenMapView.setMaxZoomLevel(17d);
        myMapController.setZoom(17);


        //Barra de escala
        ScaleBarOverlay myScaleBarOverlay = new ScaleBarOverlay(myOpenMapView);
        myOpenMapView.getOverlays().add(myScaleBarOverlay);

    }

    private void setOverlayLoc(Location overlayloc){
        GeoPoint myLocGeoPoint = new GeoPoint(overlayloc);
    }

    public void cargarOverlayItemArray(){
        // Builds an itemized overlay from the controller's items, adds it above the existing
        // overlays and links it to the radar. Each call adds another overlay. If the controller is
        // null or any step throws, the exception is caught and ignored, and the map keeps only the
        // overlays it already had.
        try{
            overlayItemArray = MainFragmentActivityBase.appController.getOverlayItems();
            MyItemizedOverlay myItemizedOverlay = new MyItemizedOverlay(getResources().getDisplayMetrics().scaledDensity, overlayItemArray, null, context);
            myOpenMapView.getOverlays().add(myItemizedOverlay);
            myItemizedOverlay.setRadarView(radarView);
        }catch (Exception e){
        }
    }

    public RadarView getRadarView() {
        return radarView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any map view is created, so tile requests carry the app package name as user
        // agent.
        Configuration.getInstance().setUserAgentValue("com.cyredor.ghostsandspirits");
    }

    @Override
    public void onDestroy() {
        if (radarView != null) radarView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        pausado = true;
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
        pausado = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = getActivity();
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        msg = "onCreateView";
        Log.i(TAG,msg);

        View v = inflater.inflate(R.layout.activity_fragment_06_osm,null,true);
        findViews(v);
        // Must run before asignarViewsAGame so the controller receives a non-null map controller.
        iniciarMapa();

        asignarEventos();

        // The radar gets the map and, when present, the controller before the page registers
        // itself with the controller.
        radarView.setMyOpenMapView(this.myOpenMapView);
        if(MainFragmentActivityBase.appController !=null)radarView.setGame(MainFragmentActivityBase.appController);

        asignarViewsAGame();
        // Centering works here only because iniciarMapa has already created the map controller.
        recuperarEstado();
        loaded = true;

        ViewGroup.LayoutParams params = myOpenMapView.getLayoutParams();

        // Changes the height and width to the specified *pixels*
        params.height = getResources().getDisplayMetrics().widthPixels;
        params.width = params.height;

        return v;
    }

    void recuperarEstado(){
        if (MainFragmentActivityBase.appController !=null) {
            Location loc = MainFragmentActivityBase.appController.getLastLocation();
            if (loc!=null)updateLoc(loc);
        }
    }

    /** Called when this fragment is either being hidden or shown. */
    public void setVisibility(boolean visible) {

        msg = TAG+"-> visible="+visible;
        Log.d(TAG, msg);

        this.visible = visible;

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setMapVisible(visible);
        }

        // The controller is told before the permission check, so the map is marked visible even
        // without storage access.
        if (visible) {
            ConsentManager cm = ConsentManager.getInstance();
            if(cm.hasStoragePermission()){
                msg = "Permission STORAGE OK!";
                if (DEBUG){
                    if(context !=null)Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }else{
                msg = "Permission STORAGE Fail!";
                if (DEBUG){
                    if(context !=null)Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                // Requested only when the page becomes visible and the check fails.
                cm.requestPermission(true, true,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

        }
    }

    /**
     * Centers the map on the given position.
     * @param newLoc device position
     */
    public void updateLoc(Location newLoc) {

        // Does nothing unless a location is given, the map controller exists and the fragment is
        // attached, so calls before onCreateView or after detach are ignored.
        if (newLoc != null) {
            if (myMapController != null) {
                if (getActivity() != null) {
                    //convert android location to geopoint, needed for osmdroid location
                    locGeoPoint = new GeoPoint(newLoc.getLatitude(), newLoc.getLongitude());

                    // Centering is posted to the UI thread, so this method can be called from any
                    // thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            myMapController.setCenter(locGeoPoint);
                        }
                    });
                    //Solo actualiza el mapa si somos visibles
                    if (visible) myOpenMapView.postInvalidate();
                }
            }
        }

    }



    public void vibra(){
        // Needs context from onAttach. Returns early if no vibrator service comes back; otherwise
        // vibrates for 500 ms.
        Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        //Si no tiene vibrador, salir sin más
        if(v==null)return;

        v.vibrate(500);
    }

    public void updateRotacion(float newRotacion){
        //Update the map rotation on the UI thread
        this.azimuthGeoNorthtmp = newRotacion;
        // Needs activity from onAttach. The map is turned to the negated rotation on the UI
        // thread, so 90 gives -90, while the radar below is updated directly on the calling
        // thread.
        this.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        myOpenMapView.setMapOrientation( -azimuthGeoNorthtmp);
                    }
                });
        radarView.updateRotacion(newRotacion);
    }

    public void updateRotacion(float newAzimuth,float newHeading){

        //Update the map rotation on the UI thread
        this.azimuthtmp = newAzimuth;
        this.headingtmp = newHeading;
        // Turns the map by heading minus azimuth; for example, azimuth 30 and heading 10 give -20.
        // Unlike the one-argument form, this leaves the radar unchanged.
        this.activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        myOpenMapView.setMapOrientation( -azimuthtmp +headingtmp );
                    }
                });

    }

    public void setTexto(String texto){textView1.setText(texto);}
}
