// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization), which is not served here.
// The stand-in has no mediation adapters, so there is nothing to report in it.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
