package dev.pages.zipworks.twa;

/** Which ads run. The app has no AdMob units yet, so the house ads run by default. */
public final class AdsConfig {

    /** AdMob unit ids, empty until the app has its own units. */
    public static String bannerUnitId = "";
    public static String interstitialUnitId = "";

    /** AdMob runs only when both of its units are set. */
    public static boolean admobLive() {
        return !bannerUnitId.isEmpty() && !interstitialUnitId.isEmpty();
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private AdsConfig() {}
}
