/*
 * Tests the quick sleep that ProfileManager starts and stops without a saved profile.
 * startQuickSleep puts the switches to sleep and sets only an end alarm for OffReceiver. Firing
 * that alarm wakes the device without opening the alarm screen, and it leaves no active record.
 * stopQuickSleep ends the sleep at once, removes every alarm and notifies observers of the profile
 * content URI. The clock, alarm and switch helpers come from CoreTestSupport.
 */
package ch.garmevio.safesleep.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.ContentObserver;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileContentProvider;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.receivers.OffReceiver;
import ch.garmevio.safesleep.receivers.OnReceiver;

/** The home screen's quick sleep: started from its dialog, ended by its alarm or its button. */
public class QuickSleepTest extends CoreTestSupport {

	/**
	 * Seconds are included, so the 30-minute end falls at 00:20:20 on 16 January, past midnight
	 * and not on a whole minute.
	 */
	private static final DateTime NOW = new DateTime(2025, 1, 15, 23, 50, 20);

	@Test
	public void quickSleepSleepsUntilItsEndAlarm() {
		setNow(NOW);
		ProfileManager.INSTANCE.startQuickSleep(30, false);

		assertTrue(isSleeping());
		assertFalse(mBluetooth.isEnabled());
		assertNull("a quick sleep has no start alarm", alarmFor(OnReceiver.class));
		ScheduledAlarm end = alarmFor(OffReceiver.class);
		// The end trigger is NOW plus exactly 30 minutes, seconds included, so it is not rounded
		// to the minute.
		assertEquals(NOW.plusMinutes(30).getMillis(), end.getTriggerAtMs());

		fire(end);

		assertTrue(isAwake());
		assertTrue(mBluetooth.isEnabled());
		// Only a profile's own alarm opens AlarmScreenActivity, so the end of a quick sleep starts
		// no activity.
		assertNull("no alarm screen without the alarm", shadowOf(mApp).getNextStartedActivity());
		assertNull(ProfileRecordDao.INSTANCE.getCurrentlyActiveRecord());
	}

	@Test
	public void stopQuickSleepWakesNowAndTellsTheHomeScreen() {
		ProfileManager.INSTANCE.startQuickSleep(60, true);
		// A one-element array lets the anonymous observer record the call, because the inner class
		// can only capture effectively final locals.
		final boolean[] changed = { false };
		// With notifyForDescendants set to true, a change to any row URI under CONTENT_URI also
		// counts.
		mApp.getContentResolver().registerContentObserver(ProfileContentProvider.CONTENT_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange) {
						changed[0] = true;
					}
				});

		ProfileManager.INSTANCE.stopQuickSleep(true);
		// Idling the main looper delivers any change notification that was posted, before
		// changed[0] is read.
		ShadowLooper.idleMainLooper();

		assertTrue(isAwake());
		// Stopping cancels the end alarm as well, so no alarm of any kind is left.
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());
		assertNull(ProfileRecordDao.INSTANCE.getCurrentlyActiveRecord());
		assertTrue(changed[0]);
	}
}
