/*
 * Static getters that return the device's manufacturer, model and API level unchanged.
 */
package ch.garmevio.common.tools;

import android.os.Build;

/**
 * Device fields of android.os.Build.
 */
public class AndroidOsBuild {

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static int getVersionSdkInt() {
		return Build.VERSION.SDK_INT;
	}

}
