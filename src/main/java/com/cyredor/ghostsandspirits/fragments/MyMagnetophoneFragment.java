/*
 * Concrete magnetophone page that reuses the base view setup and adds only debug logging around
 * pause and resume.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class  MyMagnetophoneFragment extends MyMagnetophoneFragmentBase {

    public static String TAG = MyMagnetophoneFragment.class.getSimpleName();
    String msg = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onPause() {
        // Logged before super.onPause, so this entry appears before the base saves the on/off
        // state and pauses the view.
        msg = TAG+" ->onPause";
        Log.d(TAG, msg);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged after super.onResume, when the base has already restored the state and resumed
        // the view.
        msg = TAG+" ->onResume";
        Log.d(TAG, msg);
    }


    /** Called when this fragment is either being hidden or shown. */
    @Override
    public void setVisibility(boolean visible) {
        super.setVisibility(visible);
    }
}
