// Stand-in for the Flurry analytics SDK, a service that can't be had here (the served 12.x/13.x
// lack these calls). It records nothing, so the app's own code runs unchanged.
package com.flurry.android;

import android.content.Context;
import android.location.Criteria;

import java.util.Map;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void setReportLocation(boolean report) {
    }

    public static void setLocationCriteria(Criteria criteria) {
    }
}
