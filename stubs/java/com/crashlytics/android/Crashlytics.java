// Stand-in for the Crashlytics crash-reporting service, which can't be had here. It reports
// nothing, so the app's own code runs unchanged.
package com.crashlytics.android;

import android.content.Context;

public final class Crashlytics {
    private Crashlytics() {
    }

    public static void start(Context context) {
    }
}
