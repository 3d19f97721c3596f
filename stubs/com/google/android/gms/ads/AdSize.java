// Stand-in for the Google Mobile Ads SDK, which needs Google's ad service: not rebuilt here.
package com.google.android.gms.ads;

public class AdSize {

    /** 320 by 50 dp. */
    public static final AdSize BANNER = new AdSize(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
