// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdRequest), which is not served here.
package com.google.android.gms.ads;

public class AdRequest {

    /** The error code every load of the stand-in ends with: no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    AdRequest() {}

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
