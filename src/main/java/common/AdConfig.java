/*
 * Holds the banner and interstitial ad unit ids as constants for other classes to read.
 */
package common;

/**
 * Ad unit ids of the launcher's ads.
 */
public class AdConfig {

    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    public static final String INTERSTITIAL_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}
