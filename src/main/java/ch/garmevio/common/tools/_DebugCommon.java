package ch.garmevio.common.tools;

import android.app.Activity;

import ch.garmevio.common.R;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;

/**
 * Debug switches of the shared library.
 */
public class _DebugCommon {

	/**
	 * Always false here.
	 */
	public static boolean hasDebugFlags() {
		return false;
	}

	// Warns that a debug flag is on, so such a build is not mistaken for a release
	public static void showDebugAlert(Activity activity) {
		// Needs an Activity rather than the application context, since a dialog needs a window.
		new GarmevioAlertDialog.Builder(activity)
				.setMessage("Debug flags are on: do not release this build.")
				.addButton(R.string.ok, null)
				.create().show();
	}

}
