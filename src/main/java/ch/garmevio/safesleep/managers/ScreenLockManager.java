package ch.garmevio.safesleep.managers;

import android.content.Context;
import android.os.PowerManager;

import ch.garmevio.safesleep.app.SafeSleepApp;

/**
 * Wakes the screen: briefly for a notification, or until release() while the alarm rings.
 */
public enum ScreenLockManager {

	INSTANCE;

	private static final String LOCK_TAG = "SafeSleep:ScreenLock";

	/** How long a temporary wake keeps the screen on. */
	private static final long TEMPORARY_WAKE_MILLIS = 5000;

	private Context mContext;
	private PowerManager.WakeLock mTemporaryLock;
	private PowerManager.WakeLock mControlledLock;

	/** Turns the screen on; the lock lets go by itself after a few seconds. */
	public synchronized void temporaryWake() {
		init();
		// The timeout lets the lock go after 5000 ms even if nothing releases it.
		mTemporaryLock.acquire(TEMPORARY_WAKE_MILLIS);
	}

	/** Turns the screen on and keeps it on until release(). */
	public synchronized void controlledWake() {
		init();
		mControlledLock.acquire();
	}

	public synchronized void release() {
		init();
		// Guards release() calls that come when no alarm ever woke the screen.
		if (mControlledLock.isHeld()) {
			mControlledLock.release();
		}
	}

	private void init() {
		// follows the application context when it changes (Robolectric makes one per test)
		if (mContext != SafeSleepApp.getAppContext()) {
			mContext = SafeSleepApp.getAppContext();
			PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
			// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire, instead of only keeping a lit
			// screen on.
			int flags = PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
			mTemporaryLock = powerManager.newWakeLock(flags, LOCK_TAG);
			// Two locks are used, so the 5-second timeout of a notification wake cannot end the
			// alarm's wake.
			mControlledLock = powerManager.newWakeLock(flags, LOCK_TAG);
			// one acquire per lock however often the alarm restarts, so one release lets go
			mTemporaryLock.setReferenceCounted(false);
			mControlledLock.setReferenceCounted(false);
		}
	}
}
