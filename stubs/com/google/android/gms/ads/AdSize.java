// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize), which is not served here.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height of an anchored banner in the stand-in, in dp. */
    private static final int BANNER_HEIGHT = 50;

    final int width;
    final int height;

    AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as the given width (dp), of the standard banner height. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored and the height is fixed, unlike the SDK's device-based height.
        return new AdSize(width, BANNER_HEIGHT);
    }
}
