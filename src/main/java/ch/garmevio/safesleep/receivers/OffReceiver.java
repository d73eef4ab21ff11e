/*
 * Ends a sleep profile when its end broadcast arrives. Recurring profiles are skipped on days
 * outside their set; otherwise ProfileManager is told the profile ended and the profile's switches
 * are turned back. Then an end notification is posted, the full-screen alarm is started, or both.
 * The alarm flag decides whether the screen is woken here and whether the notification asks for
 * sound.
 */
package ch.garmevio.safesleep.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import ch.garmevio.safesleep.managers.NotificationCenter;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.managers.ScreenLockManager;
import ch.garmevio.safesleep.screens.alarm.AlarmScreenActivity;

public class OffReceiver extends BaseReceiver {

	private boolean mIsAlarmSoundEnabled;

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		mIsAlarmSoundEnabled = mRecord.isAlarmEnabled();

		// One-time events run on any day; recurring ones run only when today's DAY_OF_WEEK is in
		// the record's days.
		if (!mRecord.isOneTimeEvent()) { // recurring event
			if (!mActiveDays.contains(mCurrentWeekDay)) {
				return;
			}
		}

		ProfileManager.INSTANCE.onSafeSleepEnd(mRecord);

		mRecord.getSwitches().sleepModeOff();

		if (!mIsAlarmSoundEnabled) {
			// wake the screen briefly
			ScreenLockManager.INSTANCE.temporaryWake();
		}

		if (mRecord.isNotifyEndEnabled()) {
			Bundle params = new Bundle();
			if (mRecord.isSoundEndEnabled()) {
				// Sound is requested only when no alarm will ring, so the ringtone is not joined
				// by a notification sound.
				if (!mIsAlarmSoundEnabled) {
					params.putBoolean("soundEnabled", true);
				}
			}
			NotificationCenter.INSTANCE.makeNotification(NotificationCenter.SLEEP_ENDED, params);
		}

		if (mIsAlarmSoundEnabled) {
			// parameter bundle for the start of the AlarmScreenActivity
			Bundle alarmParams = new Bundle();
			// BaseAlarmScreenActivity.onCreate reads these keys back; volume is a percentage and
			// snoozeTime is in minutes.
			alarmParams.putString("alarmRingtone", mRecord.getRingtone());
			alarmParams.putInt("volume", mRecord.getVolume());
			alarmParams.putInt("snoozeTime", mRecord.getSnoozePeriod());
			alarmParams.putInt("repeatCount", mRecord.getRepeatCount());

			Intent screenIntent = new Intent(context, AlarmScreenActivity.class);
			// A receiver's Context is not an Activity, so the activity must be started in a new
			// task.
			screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			screenIntent.putExtra("alarmParameters", alarmParams);
			context.startActivity(screenIntent);		
		} 
	}

}
