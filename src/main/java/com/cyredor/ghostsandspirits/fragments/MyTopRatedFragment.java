/*
 * Inflates the top-rated screen, keeps its text view, button and checkbox, and hands the text view
 * to the game engine at creation. Other code reaches the widgets through the getters and updates
 * the text through escribeTexto.
 */
package com.cyredor.ghostsandspirits.fragments;

import game.GameEngine;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;

public class MyTopRatedFragment extends Fragment {
    public static final String TAG = "TopRatedFragment";
    Button topRatedButton;
    CheckBox topRatedCheckBox;
    TextView topRatedTextView;
    String tmptexto;
    String msg;

    void asignarViewsAGame() {
        // Uses the static controller as it is at view creation; if it is null then, the engine
        // never receives the text view from here.
        GameEngine engine = MainFragmentActivityBase.appController;
        if (engine != null) {
            engine.setTopRatedTextView(topRatedTextView);
        }
    }

    /**
     * Must be called while the fragment is attached and after onCreateView, since getActivity()
     * and the text view are used directly. The runnable reads tmptexto when it runs, so two quick
     * calls both show the later text.
     */
    public void escribeTexto(String texto) {
        tmptexto = texto;
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                topRatedTextView.setText(tmptexto);

            }
        });

    }

    void findViews(View root) {
        topRatedTextView = root.findViewById(R.id.TopRatedTextView);
        topRatedButton = root.findViewById(R.id.TopRatedButton);
        topRatedCheckBox = root.findViewById(R.id.checkBoxTR);

    }

    /**
     * The getters return null until onCreateView has run.
     */
    public Button getTopRatedButton() {
        return topRatedButton;
    }

    public CheckBox getTopRatedCheckBox() {
        return topRatedCheckBox;
    }

    public TextView getTopRatedTextView() {
        return topRatedTextView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        msg = "onCreateView";
        Log.i(TAG, msg);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_top_rated, container, false);
        findViews(rootView);

        asignarViewsAGame();
        return rootView;
    }
}
