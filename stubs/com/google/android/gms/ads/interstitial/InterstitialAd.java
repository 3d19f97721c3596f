// Stand-in for the Google Mobile Ads SDK, which needs Google's ad service: not rebuilt here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;

public class InterstitialAd {

    /** Hands an interstitial to the callback at once: there is nothing to fetch. */
    public static void load(Context context, String unitId, AdRequest request,
            InterstitialAdLoadCallback callback) {
        callback.onAdLoaded(new InterstitialAd());
    }

    /** Opens a plain dialog with "Ad" and a close button. */
    public void show(Activity activity) {
        Dialog d = new Dialog(activity);
        LinearLayout col = new LinearLayout(activity);
        col.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(activity);
        ad.setText("Ad");
        ad.setTextSize(40);
        col.addView(ad);
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(v -> d.dismiss());
        col.addView(close);
        d.setContentView(col);
        d.show();
    }
}
