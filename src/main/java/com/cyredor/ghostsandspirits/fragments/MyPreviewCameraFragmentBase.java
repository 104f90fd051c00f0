/*
 * Shows a live camera preview under a drawing overlay and opens and closes the camera away from
 * the main thread. onCreateView inflates the layout and wraps its SurfaceView in a preview view.
 * It then finds the overlay and summary button and hands the overlay to the static game
 * controller. onResume starts a background handler thread and posts an open; onPause takes the
 * camera, posts a release and stops the thread. The camera field is shared between that thread and
 * the UI thread and is only swapped under cameraLock. The preview is attached and detached on the
 * UI thread, and both camera steps run only while the consent manager reports a grant.
 */
package com.cyredor.ghostsandspirits.fragments;

import consent.ConsentManager;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.cyredor.ghostsandspirits.MainFragmentActivityBase;
import com.cyredor.ghostsandspirits.R;
import com.cyredor.ghostsandspirits.StatisticsActivityBase;
import com.cyredor.ghostsandspirits.views.CustomEventView;
import com.cyredor.ghostsandspirits.views.DrawView;

public abstract class MyPreviewCameraFragmentBase extends Fragment {
    // Constants
    public static final String TAG = MyPreviewCameraFragmentBase.class.getSimpleName();
    public static final boolean DEBUG = false;
    /**
     * The summary button only switches pages once this static reference has been set.
     */
    static MainFragmentActivityBase mainFragmentActivity;
    boolean visible = false;
    boolean loaded = false;
    /**
     * Written only inside cameraLock; the UI thread reads it without the lock when it attaches the
     * preview.
     */
    Camera camera;
    CameraPreview2 cameraPreview;
    FrameLayout alParent;
    DrawView drawView;
    Button summaryButton;
    String msg;
    Activity act;
    public Context context;
    public Activity activity;
    private View mCameraView;
    private int nivelParanormalActivity;

    // -- Cámara: hilo dedicado para Camera.open()/release() --
    private HandlerThread cameraThread;
    /**
     * Non-null only between onResume and onPause. While null, open requests are dropped and a
     * release runs on the calling thread.
     */
    private Handler cameraHandler;
    private final Object cameraLock = new Object();

    ConsentManager permissionChecker;

    /**
     * Opens the default camera on the calling thread and rotates the display 90 degrees. Returns
     * null if open throws; if only the rotation throws, the opened camera is still returned.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance, this is a potentially blocking data to initialize camera, be careful if you use it in the main thread
            c.setDisplayOrientation(90);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }

    private void openCameraInBackground(final int cameraId) {
        // No camera thread means no open at all; onResume always starts the thread before calling
        // this.
        if (cameraHandler == null) return;
        cameraHandler.post(() -> {
            try {
                synchronized (cameraLock) {
                    // Makes a second open a no-op while a camera is held, so two resumes without a
                    // pause never open twice.
                    if (camera != null) return;
                    // Can block, and throws RuntimeException when the camera is busy or absent;
                    // the outer catch logs it and shows a toast.
                    Camera c = Camera.open(cameraId);
                    c.setDisplayOrientation(90);
                    camera = c;
                }
                // The fragment may have been detached while the open ran; the UI step is then
                // skipped and the camera stays in the field for the next release.
                if (isAdded()) {
                    requireActivity().runOnUiThread(() -> {
                        // Checked again on the UI thread because a release may have cleared the
                        // field after the open.
                        if (cameraPreview != null && camera != null) {
                            cameraPreview.setCamera(camera);
                            try {
                                camera.startPreview();
                            } catch (RuntimeException e) {
                                // preview start failure is ignored
                            }
                            cameraPreview.invalidate();
                        }
                    });
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "openCamera failed", e);
                if (isAdded()) {
                    requireActivity().runOnUiThread(() ->
                        Toast.makeText(getActivity(), "Camera unavailable",
                            Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    /**
     * The field is cleared under the lock before anything is posted. A later open task then sees
     * null, and only this call holds the old instance. An open queued before this call has run by
     * the time the posted release runs, so a camera it set is taken and released there too.
     */
    private void releaseCameraInBackground() {
        final Camera cam;
        synchronized (cameraLock) {
            cam = camera;
            camera = null;
        }
        // Without a camera thread, for example after onPause has stopped it, the release runs at
        // once on the caller.
        if (cameraHandler == null) {
            if (cam != null) {
                // Each call has its own catch, so a failing stopPreview never prevents release.
                try { cam.stopPreview(); } catch (Exception ignored) { }
                try { cam.release(); } catch (Exception ignored) { }
            }
            if (isAdded() && cameraPreview != null) {
                requireActivity().runOnUiThread(() -> cameraPreview.setCamera(null));
            }
            return;
        }
        cameraHandler.post(() -> {
            Camera toRelease = cam;
            synchronized (cameraLock) {
                if (toRelease == null) {
                    toRelease = camera;
                    camera = null;
                }
            }
            if (toRelease != null) {
                try { toRelease.stopPreview(); } catch (Exception ignored) { }
                try { toRelease.release(); } catch (Exception ignored) { }
            }
            // Detaching the camera from the preview view is done on the UI thread, after the
            // camera has been released on this thread.
            if (isAdded() && cameraPreview != null) {
                requireActivity().runOnUiThread(() -> cameraPreview.setCamera(null));
            }
        });
    }

    private void startCameraThread() {
        // A second call while the thread exists keeps the existing looper and handler.
        if (cameraThread == null) {
            cameraThread = new HandlerThread("CameraBg");
            cameraThread.start();
            cameraHandler = new Handler(cameraThread.getLooper());
        }
    }

    private void stopCameraThread() {
        if (cameraThread != null) {
            // quitSafely still runs messages that are already due, so the release onPause posted
            // just before runs. join waits at most 200 ms, and the fields are cleared either way.
            cameraThread.quitSafely();
            try {
                cameraThread.join(200);
            } catch (InterruptedException ignored) { }
            cameraThread = null;
            cameraHandler = null;
        }
    }

    /**
     * Wires the overlay's custom click to the controller's toggle handler, choosing on or off from
     * the overlay's toggled state. Also makes the summary button switch to the statistics page.
     */
    void asignarEventos() {
        drawView.setOnCustomEventListener(new CustomEventView.OnCustomEventListener() {

            @Override
            public void onClick() {
                // Either the static controller or its handler may be missing; the click is then
                // ignored.
                if (MainFragmentActivityBase.appController != null && MainFragmentActivityBase.appController.toggleHandler != null) {

                    if (drawView.isToggled()) {
                        MainFragmentActivityBase.appController.toggleHandler.onToggledOn();
                    } else
                        MainFragmentActivityBase.appController.toggleHandler.onToggledOff();
                }


            }
        });
        summaryButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mainFragmentActivity != null)
                    mainFragmentActivity.selectPage(StatisticsActivityBase.PAGE_INDEX);
            }
        });
    }

    void asignarViewsAGame() {
        // The overlay is handed over only if a controller exists when the views are created.
        if (MainFragmentActivityBase.appController != null) {
            MainFragmentActivityBase.appController.setDrawView(drawView);
        }
    }

    void findViews(View root) {

        drawView = root.findViewById(R.id.fullscreen_content);
        summaryButton = root.findViewById(R.id.summary_button);


    }

    /**
     * Looks up only the summary button and leaves drawView as it was.
     */
    void findViewsDown(View root) {
        summaryButton = root.findViewById(R.id.summary_button);
    }

    public int getNivelParanormalActivity() {
        return nivelParanormalActivity;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // After super.onAttach the host is available, so context and activity refer to the same
        // activity.
        context = getActivity();
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        msg = "onCreateView";
        Log.i(TAG, msg);
        permissionChecker = ConsentManager.getInstance();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_preview_camera, container, false);
        // The preview view is added to this container in code and sized to fill it.
        alParent = rootView.findViewById(R.id.alParent);
        // Create our Preview view and set it as the content of our activity.
        cameraPreview = new CameraPreview2(getActivity(), (SurfaceView) rootView.findViewById(R.id.camera_preview));
        cameraPreview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        alParent.addView(cameraPreview);
        // Keeps the display awake while the preview is on screen.
        cameraPreview.setKeepScreenOn(true);

        findViews(rootView);

        asignarEventos();
        asignarViewsAGame();
        // Set only after every view is found and wired.
        loaded = true;

        return rootView;
    }

    @Override
    public void onDestroy() {
        // drawView is still null if onCreateView never ran.
        if (drawView != null)
            drawView.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        msg = "onPause";
        Log.d(TAG, msg);
        if (permissionChecker.isGranted()) {
            // Posted before stopCameraThread, so the release task is already queued when the
            // thread quits.
            releaseCameraInBackground();
        }
        super.onPause();
        stopCameraThread();
    }

    @Override
    public void onResume() {
        msg = "onResume";
        Log.d(TAG, msg);
        super.onResume();
        if (permissionChecker.isGranted()) {
            startCameraThread();
            // On a device with no camera the open is skipped; the thread still starts and onPause
            // still stops it.
            if (Camera.getNumberOfCameras() > 0) {
                openCameraInBackground(Camera.CameraInfo.CAMERA_FACING_BACK);
            }
        }
    }

    public void setNivelParanormalActivity(int nivelParanormalActivity) {
        this.nivelParanormalActivity = nivelParanormalActivity;
    }

    /**
     * Stores the flag and passes it to the game controller when one exists; the camera is neither
     * opened nor closed here.
     */
    public void setVisibility(boolean visibility) {
        msg = TAG + "-> visible=" + visibility;
        Log.d(TAG, msg);
        visible = visibility;
        if (MainFragmentActivityBase.appController != null) {
            MainFragmentActivityBase.appController.setVisible(visibility);
        }
    }
}
