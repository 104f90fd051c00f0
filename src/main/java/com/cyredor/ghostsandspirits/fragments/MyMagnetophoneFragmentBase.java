/*
 * Hosts the magnetophone view and keeps its on/off state in the shared app controller, so the
 * state survives pauses and view rebuilds. The state is read from the controller in onCreateView
 * and onResume. It is written back on every view click and in onPause. The view is paused, resumed
 * and released along with the fragment. The summary button asks the main activity to open the
 * first statistics panel.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.StatisticsActivityBase;
import com.cyredor.ghostsandspirits.views.MagnetophoneView;

public abstract class MyMagnetophoneFragmentBase extends Fragment {
    public static final String TAG = MyMagnetophoneFragmentBase.class.getSimpleName();

    MagnetophoneView magnetophoneView;
    Button summaryButton;
    String msg = "";

    public Context context;
    public Activity activity;
    /**
     * Static, so one value is shared by all instances of this class and its subclasses; the
     * summary click does nothing while it is null.
     */
    static MainFragmentActivityBase mainFragmentActivity;

    boolean loaded = false;
    /**
     * Starts true and becomes false only at the end of onResume; loaded becomes true at the end of
     * onCreateView.
     */
    boolean pausado = true;

    boolean visible = false;


    void findViews(View view){
        summaryButton = view.findViewById(R.id.botonResumen);
        magnetophoneView = view.findViewById(R.id.magnetophone_view);

    }


    void asignarEventos(){


        magnetophoneView.setOnCustomEventListener( new MagnetophoneView.MagnetophoneListener() {
            @Override
            public void onClick() {
                // Saved on every click, so the controller already holds the new state if the
                // fragment is paused or rebuilt.
                guardarEstado();
            }
        });

        summaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mainFragmentActivity!=null){mainFragmentActivity.selectPage(StatisticsActivityBase.MODE_PANEL_ONE);}
            }
        });
    }


    void asignarViewsAGame(){

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setMagnetophoneView(magnetophoneView);
        }

    }

    void recuperarEstado(){
        if (MainFragmentActivityBase.appController !=null) {
            magnetophoneView.setEncendido(MainFragmentActivityBase.appController.isMagnetophoneEncendido());
        }
    }

    void guardarEstado(){
        if (MainFragmentActivityBase.appController !=null) {
            MainFragmentActivityBase.appController.setMagnetophoneEncendido(magnetophoneView.isEncendido());
        }
    }

    @Override
    public void onDestroy() {
        msg = "onDestroy";
        Log.d(TAG, msg);

        if (magnetophoneView !=null){magnetophoneView.release();}

        super.onDestroy();
    }
    @Override
    public void onPause() {
        // Saved before the view is paused, so the stored value is the state the user last saw.
        guardarEstado();
        if (magnetophoneView !=null){magnetophoneView.pause();}

        pausado = true;
        super.onPause();
    }


    @Override
    public void onResume() {

        super.onResume();
        // Restored before the view resumes, so it restarts in the stored state rather than in its
        // own default.
        recuperarEstado();
        if (magnetophoneView !=null){magnetophoneView.resume();}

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
        View v = inflater.inflate(R.layout.activity_fragment_07_magnetophone,container,false);
        findViews(v);
        asignarViewsAGame();
        asignarEventos();
        // Runs after findViews, so magnetophoneView is set; without a controller the view keeps
        // its default state.
        recuperarEstado();
        loaded = true;

        return v;
    }

    /** Called when this fragment is either being hidden or shown. */
    public void setVisibility(boolean visible) {

        msg = TAG+"-> visible="+visible;
        Log.d(TAG, msg);

        this.visible = visible;

        if(MainFragmentActivityBase.appController !=null){
            MainFragmentActivityBase.appController.setMagnetophoneVisible(visible);
        }

    }
}
