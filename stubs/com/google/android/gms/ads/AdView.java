// Stand-in for the Google Mobile Ads SDK, which needs Google's ad service: not rebuilt here.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** A plain grey box with the word "Ad". */
public class AdView extends TextView {

    public AdView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFBDBDBD);
        setTextColor(0xFF212121);
    }

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String unitId) {}

    /** Nothing to fetch: the box is the ad. */
    public void loadAd(AdRequest request) {}
}
