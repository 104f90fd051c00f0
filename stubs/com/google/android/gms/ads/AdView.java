// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView, the banner view), which is not
// served here. Nothing ever fills: the view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /** No ad is available to the stand-in, so nothing is shown. */
    public void loadAd(AdRequest adRequest) {
    }

    /**
     * Empty here; the SDK's pause halts the banner's refreshing until resume.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        removeAllViews();
    }
}
