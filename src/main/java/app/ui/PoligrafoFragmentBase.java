/*
 * Inflates the poligrafo layout, hands its view to the static MainActivity.ghostController and
 * forwards page visibility there. Every call to the controller is skipped while it is null.
 * onCreateView must run before onResume and onPause, because the state helpers use poligrafoView
 * without a null check whenever the controller exists.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.views.PoligrafoView;
import controller.GhostController;

/**
 * Keeps poligrafoView's power state and the game controller's poligrafo state in step. The
 * controller's value is pushed into the view on create and on resume. The view's value is sent
 * back on its events and on onPause.
 */
abstract public class PoligrafoFragmentBase extends Fragment {

    //Views
    PoligrafoView poligrafoView;

    // Status
    String status = "";
    /**
     * paused starts true and is cleared only at the end of onResume, so it stays true until the
     * first resume has finished.
     */
    boolean viewCreated = false;
    boolean paused = true;
    boolean visible = false;
    // Contexts
    public Context context;
    public Activity activity;

    /**
     * Called when the fragment's page visibility changes.
     * Stores the visibility and forwards it to the game controller's poligrafo state.
     */
    public void onVisibleChanged(boolean fragmentVisible) {
        String TAG = "MyPoligrafoFragmentBase";
        status = TAG + "-> visible=" + fragmentVisible;
        Log.d(TAG, status);
        // The visibility is stored even when no controller exists to receive it.
        visible = fragmentVisible;
        GhostController game = MainActivity.ghostController;
        if (game != null) {
            game.setPoligrafoEnabled(fragmentVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The controller's state is applied before handleResume, so the view resumes with that
        // value.
        applyGameState();
        if (poligrafoView != null) {
            poligrafoView.handleResume();
        }
        paused = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = activity;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = "onCreateView";

        Log.d("MyPoligrafoFragmentBase", "onCreateView");
        // Inflate the Poligrafo Layout we defined in XML
        final View rootView = inflater.inflate(R.layout.poligrafo_layout, container, false);

        findViews(rootView);
        // The view is registered with the controller before the listener is set and before the
        // state is pulled back from the controller.
        registerView();
        setupPoligrafoListener();
        applyGameState();

        viewCreated = true;
        return rootView;
    }

    @Override
    public void onDestroy() {
        status = "onDestroy";
        Log.d("MyPoligrafoFragmentBase", "onDestroy");
        if (poligrafoView != null) {
            poligrafoView.handleDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The power state is sent while the view is still active, before handlePause and before
        // paused is set.
        sendCurrentValue();
        if (poligrafoView != null) {
            poligrafoView.handlePause();
        }
        paused = true;
        super.onPause();
    }

    void setupPoligrafoListener() {
        poligrafoView.setOnCustomEventListener(new PoligrafoView.OnCustomEventListener() {
            @Override
            public void onEvent() {
                sendCurrentValue();
            }
        });
    }

    void registerView() {
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) {
            sceneController.setPoligrafoView(poligrafoView);
        }
    }

    void findViews(View rootView) {
        poligrafoView = rootView.findViewById(R.id.poligrafoView);
    }

    /**
     * If the controller is null, nothing is sent, so a toggle made at that time is not stored in
     * the controller.
     */
    void sendCurrentValue() {
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) {
            sceneController.setPoligrafoActive(poligrafoView.isPowered());
        }
    }

    /**
     * This overwrites the view's power state with the controller's value. With a null controller,
     * the view keeps its own state.
     */
    void applyGameState() {
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) {
            poligrafoView.setEncendido(sceneController.isPoligrafoActive());
        }
    }
}
