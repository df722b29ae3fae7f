/*
 * Loads Typeface objects from the app's assets and caches them by asset path, so each font file is
 * read once per process and shared by every TextView it is applied to. setFont turns a Font
 * constant into its path and gives the cached typeface to the view.
 */
package com.telrinia.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Hashtable;

public final class FontHelper {

    private static final Hashtable<String, Typeface> fontCache = new Hashtable<>();

    private FontHelper() {
    }

    public static Typeface get(Context context, String name) {
        Typeface tf = fontCache.get(name);
        // A failed load returns null and is not cached, so the next call for the same name tries
        // again. setFont then passes that null on to setTypeface.
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }

    public static void setFont(TextView tv, Font font) {
        if (font == null || tv == null || tv.getContext() == null)
            return;

        Typeface tf = get(tv.getContext(), font.getPath());
        tv.setTypeface(tf);
    }

    public static void setFont(TextView tv, Font font, int style) {
        if (font == null || tv == null || tv.getContext() == null)
            return;

        Typeface tf = get(tv.getContext(), font.getPath());
        tv.setTypeface(tf, style);
    }

    public enum Font {
        ROBOTO_CONDENSED("RobotoCondensed-Regular.ttf");

        private final String mPath;

        Font(String path) {
            mPath = path;
        }

        public String getPath() {
            return mPath;
        }
    }

}
