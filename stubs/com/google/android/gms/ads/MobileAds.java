// Stand-in for the Google Mobile Ads SDK, which needs Google's ad service: not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /** Does nothing: there is no ad service to reach. */
    public static void initialize(Context context) {}
}
