/*
 * Shows a gauss-meter view and connects it to the shared app controller. onCreateView inflates the
 * layout, finds the views, registers the meter with the controller, then sets click and beep
 * listeners that play sounds through the controller's effects player. The controller is reached
 * through a static field on the main activity class, and each use checks it for null, so the
 * screen still builds without it. When the page is shown, the fragment tells the controller and
 * asks for fine location permission if it is missing.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import consent.ConsentManager;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.views.GaussMeterEvents;
import com.cyredor.ghostsandspirits.views.GaussMeterView;

public abstract class MyGaussMeterFragmentBase extends Fragment {
    public static final String TAG = MyGaussMeterFragmentBase.class.getSimpleName();
    /**
     * When true, setVisibility also shows each permission result as a long toast; otherwise the
     * message is only kept in msg.
     */
    static boolean DEBUG = false;

    GaussMeterView gaussMeterView;
    Button refreshButton;
    String msg = "";

    public Context context;
    public Activity activity;
    /**
     * Target of the refresh button; a click does nothing while this is null.
     */
    MainFragmentActivityBase mainFragmentActivity;

    RelativeLayout alParent;

    boolean visible = false;



    void findViews(View view){
        //Botones auxiliares
        refreshButton = view.findViewById(R.id.buton1);
        gaussMeterView = view.findViewById(R.id.gauss_meter);
        alParent = view.findViewById(R.id.at_least_1_fragment);
    }

    void asignarEventos(){

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainFragmentActivity!=null){mainFragmentActivity.refreshContent();}
            }
        });

        gaussMeterView.setOnCustomEventListener( new GaussMeterEvents.GaussMeterListener() {
            @Override
            public void onBeep() {
                // Both the controller and its effects player are checked, so a beep during startup
                // or teardown is dropped instead of failing.
                if(MainFragmentActivityBase.appController !=null && MainFragmentActivityBase.appController.effectsPlayer !=null){
                    MainFragmentActivityBase.appController.effectsPlayer.playBeep();
                }
            }
            @Override
            public void onClick() {
                if(MainFragmentActivityBase.appController !=null && MainFragmentActivityBase.appController.effectsPlayer !=null){
                    // Read when the callback runs, so the sound matches the meter's state after
                    // the click: on plays the switch-on sound, off plays the switch-off sound.
                    if(gaussMeterView.isEncendido()){
                        MainFragmentActivityBase.appController.effectsPlayer.playSwitchOn();
                    }else{
                        MainFragmentActivityBase.appController.effectsPlayer.playSwitchOff();
                    }
                }
            }
        });

    }


    void asignarViewsAGame(){

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setGaussMeterView(gaussMeterView);
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Runs after super.onAttach, so getActivity already returns the host, and context and
        // activity point to the same object.
        this.context = getActivity();
        this.activity = activity;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.activity_fragment_10_gauss_meter,container,false);
        findViews(v);
        // Runs after findViews, so the controller receives the inflated meter rather than null.
        asignarViewsAGame();
        asignarEventos();

        return v;
    }

    /** Called when this fragment is either being hidden or shown. */
    public void setVisibility(boolean visible) {
        msg = TAG+"-> visible="+visible;
        Log.d(TAG, msg);

        this.visible = visible;
        if(MainFragmentActivityBase.appController !=null){
            // The controller is updated before the permission check, so a denied permission still
            // leaves the meter marked visible.
            MainFragmentActivityBase.appController.setGaussMeterVisible(visible);
        }
        if (visible) {
            ConsentManager cm = ConsentManager.getInstance();
            if(cm.hasLocationPermission()){
                msg = "Permission LOCATION OK!";
                if (DEBUG){
                    if(context !=null)Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }else{
                msg = "Permission LOCATION Fail!";
                if (DEBUG){
                    if(context !=null)Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
                // Requested only when the page becomes visible and the check fails; hiding the
                // page never asks.
                cm.requestPermission(true, true,
                        Manifest.permission.ACCESS_FINE_LOCATION);
            }

        }
    }
}
