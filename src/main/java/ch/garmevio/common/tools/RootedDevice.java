package ch.garmevio.common.tools;

import android.os.Build;

import java.io.File;

/**
 * Tells whether the device looks rooted: a test-keys build or an su binary in a usual place.
 */
public class RootedDevice {

	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/data/local/xbin/su", "/data/local/bin/su", "/system/app/Superuser.apk"
	};

	public static boolean isDeviceRooted() {
		String tags = Build.TAGS;
		// Build.TAGS may be null. "test-keys" marks a build not signed with release keys.
		if (tags != null && tags.contains("test-keys")) {
			return true;
		}
		for (String path : SU_PATHS) {
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

}
