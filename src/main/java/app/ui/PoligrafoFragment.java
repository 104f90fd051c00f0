package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Only adds log lines around the base lifecycle. The base A0 runs before the resume log, and the
 * base v0 runs after the pause log.
 */
public class PoligrafoFragment extends PoligrafoFragmentBase {

    public static String TAG = "MyPoligrafoFragment";

    @Override
    public void A0() {
        super.A0();
        status = TAG + " ->onResume";
        Log.d(TAG, status);
    }

    @Override
    public void onVisibleChanged(boolean fragmentVisible) {
        super.onVisibleChanged(fragmentVisible);
    }

    public View j0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.j0(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void v0 () {
        status = TAG + " ->onPause";
        Log.d(TAG, status);
        super.v0();
    }
}
