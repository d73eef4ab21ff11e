// Stand-in for the HockeyApp crash-report client, which can't be had here: it only logs what it
// would register.
package ch.garmevio.common.managers;

import android.app.Activity;
import android.util.Log;

public class HockeyAppManager {

    private static final String TAG = "HockeyAppManager";

    public static void registerCrashManager(Activity activity, int app) {
        Log.i(TAG, "register crash manager: " + activity.getClass().getSimpleName() + " (app " + app + ")");
    }
}
