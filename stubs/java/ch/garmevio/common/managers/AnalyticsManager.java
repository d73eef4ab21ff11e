// Stand-in for the analytics service client (Google Analytics), which can't be had here: it only
// logs what it would send.
package ch.garmevio.common.managers;

import android.util.Log;

public class AnalyticsManager {

    private static final String TAG = "AnalyticsManager";

    public static void sendEvent(String category, String action) {
        Log.i(TAG, "event: " + category + " / " + action);
    }

    public static void sendScreenView(String screenName) {
        Log.i(TAG, "screen view: " + screenName);
    }
}
