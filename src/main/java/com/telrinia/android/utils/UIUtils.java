/*
 * Static, stateless helpers for screen width, a three-way form factor, a round badge drawable and
 * setting a view background on old and new API levels.
 */
package com.telrinia.android.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

public final class UIUtils {

    public enum FORM_FACTOR {
        PHONE, PHABLET, TABLET
    }

    private UIUtils() {
    }

    /**
     * The screen width in pixels.
     */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Tablets have a smallest width of 600dp or more, phablets of 480dp or more.
     */
    public static FORM_FACTOR getFormFactor(Context context) {
        // smallestScreenWidthDp measures the shorter side, so the result doesn't change when the
        // device rotates. For example, 540 gives PHABLET, 599 still gives PHABLET, and 600 gives
        // TABLET.
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        if (smallestWidth >= 600) {
            return FORM_FACTOR.TABLET;
        }
        return smallestWidth >= 480 ? FORM_FACTOR.PHABLET : FORM_FACTOR.PHONE;
    }

    /**
     * A red round badge.
     */
    public static Drawable getBadgeBackground(Context context) {
        // Each call builds a new drawable, so changing one badge's color or bounds leaves the
        // other badges alone.
        GradientDrawable badge = new GradientDrawable();
        badge.setShape(GradientDrawable.OVAL);
        badge.setColor(Color.RED);
        return badge;
    }

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // View.setBackground exists only from API 16, Jelly Bean. Older devices use the deprecated
        // method, which is why the deprecation warning is suppressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }
}
