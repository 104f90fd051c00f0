/*
 * Keeps one process-wide holder of the current activity and answers permission questions against
 * it. Checks go through ContextCompat.checkSelfPermission, and requests go to the system through
 * ActivityCompat. init and setActivity both just replace the held activity, so the latest call
 * wins.
 */
package config;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Single shared helper that checks and requests runtime permissions for the activity handed to
 * init or setActivity. Without an activity nothing is granted and nothing is requested.
 */
public class ConfigManager {

    /**
     * Every request uses this one code, so the result handler must tell permissions apart by the
     * names returned.
     */
    private static final int REQUEST_CODE = 1;

    private static ConfigManager instance;

    private Activity activity;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted(String permission) {
        // A null activity short-circuits to false before checkSelfPermission is reached.
        return activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasStoragePermission() {
        return isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isLocationPermissionGranted() {
        return isGranted(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * True when the camera permission is granted.
     */
    public boolean isCameraEnabled() {
        return isGranted(Manifest.permission.CAMERA);
    }

    /**
     * With onlyIfMissing, a permission already granted is not asked again. Without request, the
     * call only checks.
     */
    public void requestPermission(boolean onlyIfMissing, boolean request, String permission) {
        // For example, onlyIfMissing true with the permission granted returns without a dialog,
        // while onlyIfMissing false asks even when it is granted.
        if (activity == null || (onlyIfMissing && isGranted(permission)) || !request) {
            return;
        }
        // Each call asks for a single permission.
        ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_CODE);
    }
}
