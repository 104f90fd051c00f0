package app.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;

public class CameraButtonFragment extends CameraFragment {

    public static final String TAG5 = "k";
    Button button;

    @Override
    public void onResume() {
        super.onResume();
        status = TAG5 + " ->onResume";
        Log.d(TAG5, status);
    }

    @Override
    public void onVisibleChanged(boolean fragmentVisible) {
        super.onVisibleChanged(fragmentVisible);
    }

    /**
     * The button is in camera_layout, which super.onCreateView inflates, so this must run after that call.
     * The rate prompt opens only while the static mainActivity is set, even though the prompt
     * uses context.
     */
    void setupButton(View rootView) {
        button = rootView.findViewById(R.id.openRatePopup);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null) MainActivity.showRatePrompt(context);
            }
        });
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setupButton(rootView);
        return rootView;
    }

    @Override
    public void onPause() {
        status = TAG5 + " ->onPause";
        Log.d(TAG5, status);
        super.onPause();
    }
}
