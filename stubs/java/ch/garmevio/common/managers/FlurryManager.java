// Stand-in for the Flurry analytics session client, which can't be had here: it only logs what it
// would send.
package ch.garmevio.common.managers;

import android.app.Activity;
import android.util.Log;

public class FlurryManager {

    private static final String TAG = "FlurryManager";

    public static void startSession(Activity activity, int app) {
        Log.i(TAG, "start session: " + activity.getClass().getSimpleName() + " (app " + app + ")");
    }

    public static void endSession(Activity activity) {
        Log.i(TAG, "end session: " + activity.getClass().getSimpleName());
    }
}
