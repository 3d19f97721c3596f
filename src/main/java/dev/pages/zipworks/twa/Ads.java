package dev.pages.zipworks.twa;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/** The AdMob side, used only when AdsConfig.admobLive() is true. */
public final class Ads {

    /** The interstitial loaded and not yet shown, or null. */
    private static InterstitialAd interstitial;

    /** Starts the SDK and loads the first interstitial. */
    public static void init(Activity a) {
        MobileAds.initialize(a);
        load(a);
    }

    /** Adds an AdMob banner to the box and loads it. */
    public static void banner(Activity a, ViewGroup box) {
        AdView v = new AdView(a);
        v.setAdSize(AdSize.BANNER);
        v.setAdUnitId(AdsConfig.bannerUnitId);
        box.addView(v);
        v.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded interstitial and loads the next. Returns false when none has loaded, so
     * the caller can show the house ad.
     */
    public static boolean showInterstitial(Activity a) {
        if (interstitial == null) return false;
        interstitial.show(a);
        interstitial = null;
        load(a);
        return true;
    }

    private static void load(Activity a) {
        InterstitialAd.load(a, AdsConfig.interstitialUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override public void onAdLoaded(InterstitialAd ad) {
                        interstitial = ad;
                    }
                });
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private Ads() {}
}
