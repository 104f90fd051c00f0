// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds), which is not served here.
// Plain: initialisation completes at once (reported on the main looper); no ad ever fills.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /** Version of this stand-in, not of the real SDK. */
    private static final String VERSION = "0.0.0-stand-in";

    private MobileAds() {}

    public static String getVersion() {
        return VERSION;
    }

    /** Nothing to start up: the listener is told on the main looper, once per call. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(new InitializationStatus() {}));
    }
}
