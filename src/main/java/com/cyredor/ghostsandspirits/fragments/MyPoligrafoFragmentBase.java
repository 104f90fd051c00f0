/*
 * Hosts the poligrafo view and keeps its on/off state in the shared app controller. The state is
 * read on create and on resume, and written on each view click and on pause. The view is paused,
 * resumed and released with the fragment, and visibility changes are passed to the controller. It
 * has no buttons and requests no permissions.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.views.PoligrafoView;

public abstract class MyPoligrafoFragmentBase extends Fragment {
    public static final String TAG = "MyPoligrafoFragmentBase";

    PoligrafoView poligrafoView;
    String msg = "";

    public Context context;
    public Activity activity;

    boolean loaded = false;
    /**
     * Starts true and is cleared at the end of onResume; loaded is set once onCreateView has built
     * the view.
     */
    boolean pausado = true;

    boolean visible = false;


    void findViews(View view){
        poligrafoView = view.findViewById(R.id.poligrafo_view);

    }


    void asignarEventos(){

        poligrafoView.setOnCustomEventListener( new PoligrafoView.PoligrafoListener() {
            @Override
            public void onClick() {
                // Saved on every click, so the controller holds the new state even if the fragment
                // is paused or rebuilt before the next save.
                guardarEstado();
            }
        });
    }

    void asignarViewsAGame(){
        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setPoligrafoView(poligrafoView);
        }
    }

    void recuperarEstado(){

        if (MainFragmentActivityBase.appController !=null) {
            poligrafoView.setEncendido(MainFragmentActivityBase.appController.isPoligrafoEncendido());
        }

    }

    void guardarEstado(){
        if (MainFragmentActivityBase.appController !=null) {
            MainFragmentActivityBase.appController.setPoligrafoEncendido(poligrafoView.isEncendido());
        }
    }

    @Override
    public void onDestroy() {
        msg = "onDestroy";
        Log.d(TAG, msg);

        if (poligrafoView !=null){poligrafoView.release();}

        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Saved before the view is paused, so the stored value is the state last shown.
        guardarEstado();
        if (poligrafoView !=null){poligrafoView.pause();}

        pausado = true;
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Restored before the view resumes, so it restarts in the stored state.
        recuperarEstado();
        if (poligrafoView !=null){poligrafoView.resume();}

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
        Log.d(TAG, msg);

        View v = inflater.inflate(R.layout.activity_fragment_15_poligrafo,container,false);
        findViews(v);
        asignarViewsAGame();
        asignarEventos();
        // Runs after findViews, so poligrafoView is set; without a controller the view keeps its
        // default state.
        recuperarEstado();
        loaded = true;


        return v;
    }

    /** Called when this fragment is either being hidden or shown. */
    public void setVisibility(boolean visible) {

        msg = "MyPoligrafoFragmentBase-> visible="+visible;
        Log.d(TAG, msg);

        this.visible = visible;

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setPoligrafoVisible(visible);
        }

    }
}
