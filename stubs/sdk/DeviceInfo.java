// Stand-in for the consent SDK's device information (sdk.DeviceInfo) that app.consent calls; the
// SDK is not served here.
package sdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceInfo {

    private DeviceInfo() {}

    /** True on an emulator or under Robolectric. */
    public static boolean isTestEnvironment() {
        return Build.FINGERPRINT.startsWith("generic") || "robolectric".equals(Build.FINGERPRINT);
    }

    /** The device's id as test devices are listed: MD5 of ANDROID_ID, upper-case hex. */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(androidId).getBytes());
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
