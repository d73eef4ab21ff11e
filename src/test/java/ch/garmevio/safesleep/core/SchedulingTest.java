/*
 * Fixes Joda's clock at Wednesday noon, then checks the next start and end times that a saved
 * profile stores and the OnReceiver and OffReceiver alarms scheduled from them. saved() goes
 * through ProfileManager.saveProfile and reads the row back, so the stored next-time columns are
 * what get checked. Other tests cover the boot broadcast, the list's disable and delete paths, a
 * version 2 database file opened by the current helper, change notifications from direct DAO
 * writes, and notification 3.
 */
package ch.garmevio.safesleep.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileContentProvider;
import ch.garmevio.safesleep.persistence.ProfileDatabaseHelper;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.receivers.OffReceiver;
import ch.garmevio.safesleep.receivers.OnReceiver;

/**
 * Next-event times and the alarms set from them, on Wednesday 15 January 2025 at noon (Joda's
 * clock); boot, the list's toggle and delete, and the next-alarm notification.
 */
public class SchedulingTest extends CoreTestSupport {

	/**
	 * 15 January 2025 is a Wednesday, so in jan() 16 is Thursday, 17 Friday, 18 Saturday, 20
	 * Monday and 21 Tuesday.
	 */
	private static final DateTime WEDNESDAY_NOON = new DateTime(2025, 1, 15, 12, 0);

	/**
	 * Builds times in the default zone with zero seconds, to match the whole-minute times of the
	 * profiles.
	 */
	private static DateTime jan(int day, int hour, int minute) {
		return new DateTime(2025, 1, day, hour, minute);
	}

	private static ProfileRecord saved(ProfileRecord record) {
		// saveProfile returns the new row id, and reading the row back gives the next start and
		// end times that were computed when it was saved.
		return ProfileRecordDao.INSTANCE.getRecordById(ProfileManager.INSTANCE.saveProfile(record));
	}

	@Test
	public void overnightProfileStartsOnItsDayAndEndsNextMorning() {
		setNow(WEDNESDAY_NOON);
		// This is a 23:00 to 7:00 profile on Friday. From Wednesday noon the next Friday is the
		// 17th, so it starts 17 January at 23:00 and ends the next morning, 18 January at 7:00.
		ProfileRecord record = saved(profile(23, 7, Calendar.FRIDAY));

		assertEquals(jan(17, 23, 0).getMillis(), record.getNextStartTimeMillis());
		assertEquals(jan(18, 7, 0).getMillis(), record.getNextEndTimeMillis());
		assertEquals(record.getNextStartTimeMillis(), alarmFor(OnReceiver.class).getTriggerAtMs());
		ScheduledAlarm end = alarmFor(OffReceiver.class);
		assertEquals(record.getNextEndTimeMillis(), end.getTriggerAtMs());
		// OffReceiver checks the weekday it rings on: Saturday morning
		assertEquals("[" + Calendar.SATURDAY + "]", recordOf(end).getDays().toString());
	}

	@Test
	public void oneTimeEventTakesTheNextTimeOfDay() {
		setNow(WEDNESDAY_NOON);
		// This profile has no weekdays. At noon, 8:00 today is already past, so the one-time event
		// takes Thursday the 16th, from 8:00 to 10:00.
		ProfileRecord record = profile(8, 10);
		record.setOneTimeEvent(true);
		record = saved(record);

		assertEquals(jan(16, 8, 0).getMillis(), record.getNextStartTimeMillis());
		assertEquals(jan(16, 10, 0).getMillis(), record.getNextEndTimeMillis());
	}

	@Test
	public void bootReschedulesEveryEnabledProfile() {
		setNow(WEDNESDAY_NOON);
		// Rows are written straight through the DAO, so the alarms checked below come from the
		// boot broadcast.
		long monday = ProfileRecordDao.INSTANCE.insert(profile(22, 6, Calendar.MONDAY));
		long friday = ProfileRecordDao.INSTANCE.insert(profile(23, 7, Calendar.FRIDAY));
		ProfileRecord disabled = profile(21, 5, Calendar.THURSDAY);
		disabled.setStatusEnabled(false);
		ProfileRecordDao.INSTANCE.insert(disabled);

		mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The boot broadcast is queued on the main looper, and idling it runs the receiver.
		ShadowLooper.idleMainLooper();

		List<String> alarms = new ArrayList<String>();
		for (ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
			// Pairs of id and trigger time let the checks ignore the order in which the alarms
			// were set.
			alarms.add(recordOf(alarm).getId() + "@" + alarm.getTriggerAtMs());
		}
		// Four alarms means a start and an end for each of the two enabled profiles; the disabled
		// Thursday profile adds none.
		assertEquals(4, alarms.size());
		// The Monday profile's next night starts Monday the 20th at 22:00 and ends Tuesday the
		// 21st at 6:00.
		assertTrue(alarms.contains(monday + "@" + jan(20, 22, 0).getMillis()));
		assertTrue(alarms.contains(monday + "@" + jan(21, 6, 0).getMillis()));
		assertTrue(alarms.contains(friday + "@" + jan(17, 23, 0).getMillis()));
		assertTrue(alarms.contains(friday + "@" + jan(18, 7, 0).getMillis()));
	}

	@Test
	public void disablingOrDeletingAProfileCancelsItsAlarms() {
		setNow(WEDNESDAY_NOON);
		// Saving through ProfileManager sets a start alarm and an end alarm.
		long id = ProfileManager.INSTANCE.saveProfile(profile(23, 7, Calendar.FRIDAY));

		ProfileManager.INSTANCE.onProfileStatusChange(id, false);
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());
		ProfileManager.INSTANCE.onProfileStatusChange(id, true);
		// Enabling the profile again brings back both alarms, 2 in all.
		assertEquals(2, shadowOf(mAlarms).getScheduledAlarms().size());
		ProfileManager.INSTANCE.onProfileDelete(id);
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());
		assertNull(ProfileRecordDao.INSTANCE.getRecordById(id));
	}

	/** A database of version 2 gets the status column: its profiles stay enabled. */
	@Test
	public void upgradedDatabaseKeepsItsProfilesEnabled() {
		// The old schema is written at the path the helper opens by name, so the helper later
		// finds a version 2 file and upgrades it.
		File file = mApp.getDatabasePath(ProfileDatabaseHelper.DB_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE profiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, use_airplane_mode INTEGER, "
				+ "start_time TEXT, end_time TEXT, notification_on_start INTEGER, notification_on_end INTEGER, "
				+ "sound_on_start INTEGER, sound_on_end INTEGER, use_alarm INTEGER, alarm_ringtone TEXT, volume INTEGER, "
				+ "repeat_count INTEGER, snooze_time INTEGER, active_days TEXT, one_time_event INTEGER DEFAULT 0, "
				+ "currently_active INTEGER DEFAULT 0, next_start INTEGER DEFAULT 0, next_end INTEGER DEFAULT 0)");
		// This row sets only four columns. The old table has no status column, so counting the row
		// as active shows that the upgrade made it enabled.
		db.execSQL("INSERT INTO profiles (use_airplane_mode, start_time, end_time, active_days) VALUES (1, '23:00:00', '07:00:00', '6')");
		// The stored version 2 makes the current helper run its upgrade the next time it opens the
		// file.
		db.setVersion(2);
		db.close();

		assertEquals(1, ProfileRecordDao.INSTANCE.getActiveRecords().size());
	}

	/** Changes written without ProfileManager reach the observers of the profiles too. */
	@Test
	public void profileChangesReachObservers() {
		// The row is inserted before the observer is registered, so the notification for the
		// insert is not counted.
		long id = ProfileRecordDao.INSTANCE.insert(profile(23, 7, Calendar.FRIDAY));
		final List<Uri> changes = new ArrayList<Uri>();
		mApp.getContentResolver().registerContentObserver(ProfileContentProvider.CONTENT_URI, true,
				new ContentObserver(null) {
					@Override
					public void onChange(boolean selfChange, Uri uri) {
						// The two-argument onChange gets the changed URI, and each call adds one
						// entry.
						changes.add(uri);
					}
				});

		ProfileRecordDao.INSTANCE.updateStatus(id, false);
		ProfileRecordDao.INSTANCE.deleteById(id);
		ShadowLooper.idleMainLooper();
		// Two changes, one for the status update and one for the delete, both written without
		// ProfileManager.
		assertEquals(2, changes.size());
	}

	/** Notification 3 names the next alarm of a profile that rings, not an earlier silent end. */
	@Test
	public void nextAlarmNotificationFollowsTheProfilesWithAlarm() {
		setNow(WEDNESDAY_NOON);
		// Silent profile, Wednesday 23:00 to 6:00: its end is Thursday the 16th at 6:00, earlier
		// than the ringing profile's end on Friday the 17th at 7:00.
		ProfileRecord silent = profile(23, 6, Calendar.WEDNESDAY);
		silent.setAlarmEnabled(false);
		ProfileManager.INSTANCE.saveProfile(silent);
		long ringing = ProfileManager.INSTANCE.saveProfile(profile(23, 7, Calendar.THURSDAY));

		ProfileManager.INSTANCE.generateAlarmNotification();
		Notification shown = notification(3);
		String text = shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		// The text must name Friday, the weekday of the ringing end in the default locale, and not
		// Thursday. The text itself is the failure message.
		assertTrue(text, text.contains(jan(17, 7, 0).toString("EEEE")));

		ProfileManager.INSTANCE.onProfileStatusChange(ringing, false);
		ProfileManager.INSTANCE.generateAlarmNotification();
		// With the only ringing profile disabled there is no notification 3, even though the
		// silent profile is still enabled.
		assertNull(notification(3));
	}
}
