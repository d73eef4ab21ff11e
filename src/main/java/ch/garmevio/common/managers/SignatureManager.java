package ch.garmevio.common.managers;

import android.content.pm.ApplicationInfo;

import ch.garmevio.common.app.GarmevioApp;

/**
 * Tells debug builds from release builds.
 */
public class SignatureManager {

	// True when the app is built debuggable
	public static boolean isDebug() {
		// Reads the flag of the installed app at run time, so it follows the build that is
		// actually installed.
		return (GarmevioApp.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

}
