package app.ui;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainActivity;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.ResultActivity;
import com.cyredor.ghostsandspirits.views.DrawView;

import config.ConfigManager;
import controller.GhostController;

abstract public class CameraFragment extends Fragment {

    // Views
    FrameLayout previewContainer;
    CameraPreview cameraPreview;
    DrawView drawView;
    Button actionButton;

    // Data
    public static final String TAG = "r";
    Camera camera;
    String status;

    // Contexts
    public Context context;
    public Activity activity;

    // Pages Controller
    static MainActivity mainActivity;

    // User Options
    ConfigManager permissions;

    // Background thread for opening the camera without ANR risk
    private static final int CAMERA_ID = 0;
    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private final Object cameraLock = new Object();

    /**
     * Does nothing before the thread starts. A camera that is already open is kept, so repeated
     * calls open it only once. Camera.open failures, such as a busy device, arrive as
     * RuntimeException and end in a log and a toast.
     */
    private void openCamera(final int cameraId) {
        if (cameraHandler == null) return;
        cameraHandler.post(() -> {
            try {
                synchronized (cameraLock) {
                    if (camera != null) return;
                    Camera cam = Camera.open(cameraId);
                    cam.setDisplayOrientation(90);
                    camera = cam;
                }
                if (isAdded()) requireActivity().runOnUiThread(() -> {
                    if (cameraPreview != null && camera != null) {
                        cameraPreview.setCamera(camera);
                        try {
                            // A failing startPreview leaves the preview blank while the camera
                            // stays open.
                            camera.startPreview();
                        } catch (RuntimeException ignored) {
                        }
                        cameraPreview.invalidate();
                    }
                });
            } catch (RuntimeException e) {
                Log.e(TAG, "openCamera failed", e);
                if (isAdded()) requireActivity().runOnUiThread(() ->
                        Toast.makeText(getActivity(), "Camera unavailable", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * The field is cleared under the lock first, so later tasks see no camera. Stop and release
     * then run on the camera thread after any queued open, or inline once the thread is gone; a
     * camera that such an open set in the meantime is taken and released there too. Each call has
     * its own try, so a failing stop still releases.
     */
    private void releaseCamera() {
        Camera cam;
        synchronized (cameraLock) {
            cam = camera;
            camera = null;
        }
        if (cameraHandler == null) {
            if (cam != null) {
                try {
                    cam.stopPreview();
                } catch (Exception ignored) {
                }
                try {
                    cam.release();
                } catch (Exception ignored) {
                }
            }
            if (isAdded() && cameraPreview != null) {
                requireActivity().runOnUiThread(() -> cameraPreview.setCamera(null));
            }
            return;
        }
        final Camera finalCam = cam;
        cameraHandler.post(() -> {
            Camera toRelease = finalCam;
            synchronized (cameraLock) {
                if (toRelease == null) {
                    toRelease = camera;
                    camera = null;
                }
            }
            if (toRelease != null) {
                try {
                    toRelease.stopPreview();
                } catch (Exception ignored) {
                }
                try {
                    toRelease.release();
                } catch (Exception ignored) {
                }
            }
            if (isAdded() && cameraPreview != null) {
                requireActivity().runOnUiThread(() -> cameraPreview.setCamera(null));
            }
        });
    }

    private void startCameraThread() {
        if (cameraThread == null) {
            cameraThread = new HandlerThread("CameraBg");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    /**
     * quitSafely still runs tasks that are already queued, such as the release from onPause. The join
     * waits at most 200 ms. Clearing the fields lets the next onResume start a fresh thread.
     */
    private void stopCameraThread() {
        if (cameraThread != null) {
            cameraThread.quitSafely();
            try {
                cameraThread.join(200);
            } catch (InterruptedException ignored) {
            }
            cameraThread = null;
            cameraHandler = null;
        }
    }

    // Status
    boolean visible = false;
    boolean viewCreated = false;


    /**
     * permissions is set in onCreateView, which must run before this. No camera is opened when the device
     * reports none.
     */
    @Override
    public void onResume() {
        status = "onResume";
        Log.d(TAG, status);
        super.onResume();
        if (permissions.isCameraEnabled()) {
            startCameraThread();
            if (Camera.getNumberOfCameras() > 0)
                openCamera(CAMERA_ID);
        }
    }

    void setupListeners() {
        // Sound plays when the draw view is off and stops when it is on. Nothing happens until the
        // controller and its sound controller exist.
        drawView.setOnCustomEventListener(new DrawView.CustomEventListener() {
            @Override
            public void onCustomEvent() {
                GhostController ghostController = MainActivity.ghostController;
                boolean controllersReady = ghostController != null && ghostController.soundManager != null;
                if (controllersReady) {
                    if (drawView.isPowered()) ghostController.soundManager.stopCamaraSound();
                    else ghostController.soundManager.loadCamaraSound();
                }
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mainActivity != null)
                    mainActivity.selectPage(ResultActivity.cameraTab);
            }
        });

    }

    void registerWithGame() {
        GhostController sceneController = MainActivity.ghostController;
        if (sceneController != null) sceneController.setDrawView(drawView);
    }

    void findViews(View rootView) {
        drawView = rootView.findViewById(R.id.drawView);
        actionButton = rootView.findViewById(R.id.secondary_button);
    }

    /**
     * Called when the fragment's page visibility changes.
     * Stores the visibility and forwards it to the game controller's draw view state.
     */
    public void onVisibleChanged(boolean fragmentVisible) {
        status = TAG + "-> visible=" + fragmentVisible;
        Log.d(TAG, status);
        visible = fragmentVisible;
        GhostController game = MainActivity.ghostController;
        if (game != null) {
            game.setDrawViewEnabled(fragmentVisible);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        status = "onCreateView";
        Log.i(TAG, status);
        permissions = ConfigManager.getInstance();
        // Inflate the Camera Layout we defined in XML
        final View rootView = inflater.inflate(R.layout.camera_layout, container, false);

        previewContainer = rootView.findViewById(R.id.preview_container);
        cameraPreview = new CameraPreview(getActivity(), rootView.findViewById(R.id.surfaceView));
        // The preview fills the container in both directions.
        cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        previewContainer.addView(cameraPreview);
        cameraPreview.setKeepScreenOn(true);

        findViews(rootView);
        setupListeners();
        registerWithGame();
        viewCreated = true;

        return rootView;
    }

    @Override
    public void onDestroy() {
        if (drawView != null) {
            drawView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        status = "onPause";
        Log.d(TAG, status);
        // The release is queued before the thread stops, so quitSafely still runs it. This mirrors
        // the camera check in onResume.
        if (permissions.isCameraEnabled()) releaseCamera();
        super.onPause();
        stopCameraThread();
    }

}
