package ch.garmevio.safesleep.managers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import ch.garmevio.safesleep.app.SafeSleepApp;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.receivers.OffReceiver;
import ch.garmevio.safesleep.receivers.OnReceiver;
import ch.garmevio.safesleep.tools.SafeSleepConstants;
import ch.garmevio.safesleep.tools.SafeSleepTools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Schedules the OnReceiver at a profile's next start and the OffReceiver at its next end. Each
 * profile has its own request codes (one for the start, one for the end), so its alarms neither
 * replace another profile's nor outlive a cancel.
 */
public enum AlarmManagerCenter {

	INSTANCE;

	private static final int KIND_START = 0;
	private static final int KIND_END = 1;

	/**
	 * Sets the record's start alarm (only with sleep mode on) and end alarm at its next_start and
	 * next_end; a kind without an event is cancelled.
	 */
	public void dispatch(ProfileRecord record) {
		long id = record.getId();

		// Only sleep mode gets a start alarm. A ring-only profile has next_start equal to next_end
		// and gets just the end alarm.
		if (record.isAirplaneModeEnabled() && record.getNextStartTimeMillis() != Long.MAX_VALUE) {
			schedule(record.getNextStartTimeMillis(), getPendingIntent(id, KIND_START, record));
		} else {
			cancel(id, KIND_START);
		}

		if (record.getNextEndTimeMillis() != Long.MAX_VALUE) {
			ProfileRecord endRecord = record;
			// The end of an overnight night (sleep mode on) falls on the next morning: the receiver
			// checks the weekday, so the record it gets has its days moved on by one. A profile
			// that only rings does so on its own days.
			if (record.isAirplaneModeEnabled()
					&& !record.getEndTime().isAfter(record.getStartTime())) {
				endRecord = copyOf(record);
				endRecord.setDays(SafeSleepTools.shiftDaysForTomorrow(record.getDays()));
			}
			schedule(record.getNextEndTimeMillis(), getPendingIntent(id, KIND_END, endRecord));
		} else {
			cancel(id, KIND_END);
		}
	}

	/** Cancels both alarms of a profile. */
	public void cancel(long profileId) {
		cancel(profileId, KIND_START);
		cancel(profileId, KIND_END);
	}

	private void cancel(long profileId, int kind) {
		Context context = SafeSleepApp.getAppContext();
		// Matching ignores extras, so this intent without the record finds the one set with it.
		// FLAG_NO_CREATE gives null when none exists instead of creating one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				getRequestCode(profileId, kind), getIntent(kind),
				PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
		if (pendingIntent != null) {
			getAlarmManager().cancel(pendingIntent);
			// Cancelling the PendingIntent as well makes a later FLAG_NO_CREATE lookup find
			// nothing.
			pendingIntent.cancel();
		}
	}

	private void schedule(long timeMillis, PendingIntent pendingIntent) {
		AlarmManager alarmManager = getAlarmManager();
		// Before KitKat, set is already exact. From Android 12, setExact without exact-alarm
		// permission throws SecurityException, so inexact set is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT
				|| (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !alarmManager.canScheduleExactAlarms())) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, timeMillis, pendingIntent);
		}
	}

	private PendingIntent getPendingIntent(long profileId, int kind, ProfileRecord record) {
		Intent intent = getIntent(kind);
		intent.putExtra(SafeSleepConstants.EXTRA_RECORD, record);
		// FLAG_UPDATE_CURRENT replaces the extras of a pending alarm so the receiver gets the
		// latest record. Android 12 requires FLAG_IMMUTABLE or FLAG_MUTABLE.
		return PendingIntent.getBroadcast(SafeSleepApp.getAppContext(),
				getRequestCode(profileId, kind), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private Intent getIntent(int kind) {
		Class<?> receiver = kind == KIND_START ? OnReceiver.class : OffReceiver.class;
		return new Intent(SafeSleepApp.getAppContext(), receiver);
	}

	private int getRequestCode(long profileId, int kind) {
		// Example: profile 5 uses 10 for its start and 11 for its end, so no two profiles or kinds
		// share a code.
		return (int) (profileId * 2 + kind);
	}

	private AlarmManager getAlarmManager() {
		return (AlarmManager) SafeSleepApp.getAppContext().getSystemService(Context.ALARM_SERVICE);
	}

	/** A deep copy, so the caller's record keeps its own days. */
	private ProfileRecord copyOf(ProfileRecord record) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(record);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (ProfileRecord) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// A record that cannot be serialized ends here as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
