// Stand-in for the consent SDK's internal checks (sdk.SdkChecks) that app.consent calls; the SDK is
// not served here. Consent forms are shown from the main thread.
package sdk;

import android.os.Looper;

public class SdkChecks {

    private SdkChecks() {}

    public static void verify() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Consent must be requested on the main thread.");
        }
    }
}
