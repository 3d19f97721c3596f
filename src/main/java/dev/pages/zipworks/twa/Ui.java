/*
 * Builds the app's views in code with static factory methods, and dp() turns density-independent
 * sizes into pixels for each of them. Screens compose these pieces into vertical LinearLayouts,
 * and a private constructor blocks instantiation.
 */
package dev.pages.zipworks.twa;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shared helpers for the ZipWorks screens. */
public final class Ui {

    /**
     * Scales by the screen density: 16 dp at density 2.75 gives 44.0 px, and callers' int casts
     * truncate the fraction.
     */
    public static float dp(Activity a, float v) {
        return v * a.getResources().getDisplayMetrics().density;
    }

    public static LinearLayout column(Activity a) {
        LinearLayout l = new LinearLayout(a);
        l.setOrientation(LinearLayout.VERTICAL);
        return l;
    }

    public static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static LinearLayout.LayoutParams wrapM(Activity a, int dpAll) {
        LinearLayout.LayoutParams p = wrap();
        int m = (int) dp(a, dpAll);
        // Full margin at the sides and half above and below, so two stacked views get one full
        // margin between them; at density 2, wrapM(a, 6) gives 12 px sides and 6 px top and
        // bottom.
        p.setMargins(m, m / 2, m, m / 2);
        return p;
    }

    public static TextView tv(Activity a, String t, float sp, int color, boolean bold) {
        TextView v = new TextView(a);
        v.setText(t);
        v.setTextSize(sp);
        v.setTextColor(color);
        if (bold) v.setTypeface(Typeface.DEFAULT_BOLD);
        return v;
    }

    /**
     * Replaces the default button background with a rounded solid shape, with a 10 dp radius in
     * the given colour.
     */
    public static Button btn(Activity a, String label, int bg, int fg) {
        Button b = new Button(a);
        b.setText(label);
        b.setTextColor(fg);
        b.setTextSize(15);
        // Keeps labels in the case they are written rather than the platform's default upper case.
        b.setAllCaps(false);
        GradientDrawable d = new GradientDrawable();
        d.setColor(bg);
        d.setCornerRadius(dp(a, 10));
        b.setBackground(d);
        b.setPadding((int) dp(a, 14), (int) dp(a, 10), (int) dp(a, 14), (int) dp(a, 10));
        return b;
    }

    /**
     * A 1 px wide spacer whose height is the given dp value.
     */
    public static View gap(Activity a, int dpH) {
        View v = new View(a);
        v.setLayoutParams(new LinearLayout.LayoutParams(1, (int) dp(a, dpH)));
        return v;
    }

    public static void center(TextView v) {
        v.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
     */
    public static int col(String hex) {
        return Color.parseColor(hex);
    }

    private Ui() {}
}
