/*
 * Camera preview fragment that adds only debug logging to its base. onResume logs after the base
 * has started the camera thread and queued the open. onPause logs before the base releases the
 * camera and stops the thread.
 */
package com.cyredor.ghostsandspirits.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MyPreviewCameraFragment extends MyPreviewCameraFragmentBase {
    // Constants
    public static final String TAG = MyPreviewCameraFragment.class.getSimpleName();


    @Override
    public void setVisibility(boolean visibility) {
        super.setVisibility(visibility);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
        msg = TAG + " ->onResume";
        Log.d(TAG, msg);

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPause() {
        msg = TAG + " ->onPause";
        Log.d(TAG, msg);
        super.onPause();
    }


}
