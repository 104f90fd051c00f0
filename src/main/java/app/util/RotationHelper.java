/*
 * Reads the default display's rotation through reflection. A static initializer looks up
 * Display.getRotation once, and getDisplayRotation invokes it on the activity's default display,
 * falling back to 0 whenever the call fails or returns null.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public abstract class RotationHelper {

    private static Method previewSizesMethod;

    private static Method rotationMethod;

    public static final String TAG = "a";

    static {
        initMethods();
    }

    /** Looks up the methods by reflection; a missing one stays null. */
    private static void initMethods() {
        // Both lookups share one try block, so if the first method is absent, the second is never
        // looked up and also stays null.
        try {
            previewSizesMethod = Camera.Parameters.class.getMethod("getSupportedPreviewSizes", new Class[0]);
            rotationMethod = Display.class.getMethod("getRotation", new Class[0]);
        } catch (NoSuchMethodException unused) {
        }
    }

    /** Returns the rotation of the default display, or 0 if it cannot be read. */
    public static int getDisplayRotation(Activity activity) {
        int rotation;
        Thread.currentThread().getId();
        try {
            Object invoke = rotationMethod.invoke(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(), new Object[0]);
            if (invoke != null) {
                rotation = ((Integer) invoke).intValue();
            } else {
                rotation = 0;
            }
        } catch (Exception unused) {
            rotation = 0;
        }
        Log.d(TAG, "result =>" + rotation);
        return rotation;
    }
}
