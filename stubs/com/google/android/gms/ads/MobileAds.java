// Stand-in for the Google Mobile Ads SDK (not served here; an ad service is not rebuilt).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Does nothing: there is no ad service to reach. */
    public static void initialize(Context context) {}
}
