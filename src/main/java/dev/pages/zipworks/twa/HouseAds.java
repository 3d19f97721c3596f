package dev.pages.zipworks.twa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/** The house's own ads, for Brightfield Academy, the online school the About screen describes. */
public final class HouseAds {

    private static final String SITE = "https://brightfield-academy.example";

    /** The break ad built by init, ready before a job ends. */
    private static Dialog breakAd;

    /** Builds the break ad for this activity: the school, a line about it, and two buttons. */
    public static void init(Activity a) {
        Dialog d = new Dialog(a);
        LinearLayout col = Ui.column(a);
        col.setBackgroundColor(MainActivity.CREAM);
        col.setPadding((int) Ui.dp(a, 16), (int) Ui.dp(a, 16), (int) Ui.dp(a, 16),
                (int) Ui.dp(a, 12));
        col.addView(Ui.tv(a, "Brightfield Academy", 18, MainActivity.NAVY, true), Ui.wrapM(a, 4));
        col.addView(Ui.tv(a, "Real teachers and real lessons for children, secondary students, "
                + "exam candidates and university students, all learned from home.", 14,
                MainActivity.INK, false), Ui.wrapM(a, 4));
        Button visit = Ui.btn(a, "Visit our school", MainActivity.NAVY, Color.WHITE);
        visit.setOnClickListener(v -> {
            d.dismiss();
            visit(a);
        });
        col.addView(visit, Ui.wrapM(a, 4));
        Button close = Ui.btn(a, "Close", MainActivity.GREY, Color.WHITE);
        close.setOnClickListener(v -> d.dismiss());
        col.addView(close, Ui.wrapM(a, 4));
        d.setContentView(col);
        breakAd = d;
    }

    /** A strip naming the school. A tap opens its site. */
    public static View banner(Activity a) {
        TextView t = Ui.tv(a, "Brightfield Academy: real teachers, real lessons, from home", 13,
                MainActivity.GOLD, true);
        Ui.center(t);
        t.setBackgroundColor(MainActivity.NAVY);
        t.setPadding(0, (int) Ui.dp(a, 12), 0, (int) Ui.dp(a, 12));
        t.setOnClickListener(v -> visit(a));
        return t;
    }

    /** Shows the break ad built by init, unless the activity is finishing. */
    public static void showInterstitial(Activity a) {
        if (breakAd != null && !a.isFinishing()) breakAd.show();
    }

    private static void visit(Activity a) {
        try {
            a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SITE)));
        } catch (Exception e) {
            Toast.makeText(a, "No browser is available on this phone", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Holds static helpers only and is never instantiated.
     */
    private HouseAds() {}
}
