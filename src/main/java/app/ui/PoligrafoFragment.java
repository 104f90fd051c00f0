package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only adds log lines around the base lifecycle. The base onResume runs before the resume log, and the
 * base onPause runs after the pause log.
 */
public class PoligrafoFragment extends PoligrafoFragmentBase {

    public static String TAG = "MyPoligrafoFragment";

    @Override
    public void onResume() {
        super.onResume();
        status = TAG + " ->onResume";
        Log.d(TAG, status);
    }

    @Override
    public void onVisibleChanged(boolean fragmentVisible) {
        super.onVisibleChanged(fragmentVisible);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause () {
        status = TAG + " ->onPause";
        Log.d(TAG, status);
        super.onPause();
    }
}
