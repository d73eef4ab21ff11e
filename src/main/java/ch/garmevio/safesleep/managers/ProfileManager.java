package ch.garmevio.safesleep.managers;

import android.content.Context;
import android.os.Bundle;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.app.SafeSleepApp;
import ch.garmevio.safesleep.persistence.ProfileContentProvider;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;
import ch.garmevio.safesleep.tools.SafeSleepConstants;
import ch.garmevio.safesleep.tools.SafeSleepTools;

import java.util.Map;

import org.joda.time.DateTime;

/**
 * What happens to a profile when it is saved, toggled, deleted, starts or ends, and the quick
 * sleep. Every change ends with notifyChange(), so the home screen and its list follow.
 */
public enum ProfileManager {

	INSTANCE;

	/**
	 * Inserts the record when it has no id yet (0), updates it otherwise; then sets its events and
	 * alarms (cancelled when it is disabled).
	 *
	 * @return the id of the saved record
	 */
	public long saveProfile(ProfileRecord record) {
		// Id 0 marks a record never saved. Insert sets the record's id so a second save updates
		// the row.
		long id = record.getId();
		if (id == 0) {
			id = ProfileRecordDao.INSTANCE.insert(record);
			record.setId(id);
		} else {
			ProfileRecordDao.INSTANCE.update(record);
		}
		// The events are recomputed before dispatchOrCancel, because dispatchOrCancel reads the
		// row back and schedules from its next start and end.
		EventManager.INSTANCE.updateAllEvents();
		dispatchOrCancel(id);
		notifyChange();
		return id;
	}

	/** The OnReceiver started the profile. */
	public void onProfileActivityChange(long id, boolean active) {
		// Writes the activity flag first, so the recomputed events and the alarms follow the new
		// state.
		ProfileRecordDao.INSTANCE.updateActivityStatus(id, active);
		EventManager.INSTANCE.updateAllEvents();
		dispatchOrCancel(id);
		notifyChange();
	}

	/** The OffReceiver ended the profile; a quick sleep's row is gone afterwards. */
	public void onSafeSleepEnd(ProfileRecord record) {
		ProfileRecordDao.INSTANCE.updateActivityStatus(record.getId(), false);
		// A quick sleep is not scheduled again. Its alarms are cancelled before its row is
		// deleted, while the id still belongs to it.
		if (record.isOneTimeEvent()) {
			AlarmManagerCenter.INSTANCE.cancel(record.getId());
			ProfileRecordDao.INSTANCE.deleteOneTimeEvent();
			EventManager.INSTANCE.updateAllEvents();
		} else {
			EventManager.INSTANCE.updateAllEvents();
			// the next night (or the next alarm of a profile that only rings)
			dispatchOrCancel(record.getId());
		}
		notifyChange();
	}

	/** The list's toggle; turned off during its night, the profile ends that night now. */
	public void onProfileStatusChange(long id, boolean enabled) {
		// The night ends while the row is still enabled, so the switches go back before the status
		// changes.
		if (!enabled) {
			endRunningNight(id);
		}
		ProfileRecordDao.INSTANCE.updateStatus(id, enabled);
		// Only enabling needs fresh times. A disabled profile has its alarms cancelled by
		// dispatchOrCancel.
		if (enabled) {
			EventManager.INSTANCE.updateAllEvents();
		}
		dispatchOrCancel(id);
		notifyChange();
	}

	public void onProfileDelete(long id) {
		// Order matters: endRunningNight and cancel need the id before the row is deleted.
		endRunningNight(id);
		AlarmManagerCenter.INSTANCE.cancel(id);
		ProfileRecordDao.INSTANCE.deleteById(id);
		notifyChange();
	}

	/**
	 * Starts sleeping now: the quick-sleep row is saved active, its switches go into sleep mode and
	 * its end alarm rings in the given minutes.
	 */
	public void startQuickSleep(int minutes, boolean useAlarm) {
		ProfileRecord record = ProfileRecord.getRecordForQuickSleep(minutes);
		record.setAlarmEnabled(useAlarm);
		// The inserted id is used from here on. The record's own id field is not set from it.
		long id = ProfileRecordDao.INSTANCE.insert(record);

		record.getSwitches().sleepModeOn();
		// as the OnReceiver: airplane mode without bluetooth in the profile gives bluetooth back
		Map<String, SwitchModel> switchMap = record.getSwitches().getSwitchModelMap();
		// Without this branch, bluetooth would stay off for the whole quick sleep.
		if (switchMap.containsKey(SafeSleepConstants.SWITCH_AIRPLANE_MODE)
				&& !switchMap.containsKey(SafeSleepConstants.SWITCH_BLUETOOTH)) {
			SwitchFactory.getSwitch(SwitchTypeEnum.BLUETOOTH).sleepModeOff();
		}

		// an active one-time event has no further start; its running end is start plus minutes
		EventManager.INSTANCE.updateAllEvents();
		dispatchOrCancel(id);
		notifyChange();
	}

	/**
	 * Ends the running quick sleep now: switches back, end alarm cancelled, row deleted.
	 *
	 * @param notify whether to tell the observers (the home screen) afterwards
	 */
	public void stopQuickSleep(boolean notify) {
		// Only a running quick sleep gets its switches back. deleteOneTimeEvent then removes every
		// one-time row, running or not.
		for (ProfileRecord record : ProfileRecordDao.INSTANCE.getActiveRecords()) {
			if (record.isOneTimeEvent() && record.isCurrentlyActive()) {
				record.getSwitches().sleepModeOff();
				AlarmManagerCenter.INSTANCE.cancel(record.getId());
			}
		}
		ProfileRecordDao.INSTANCE.deleteOneTimeEvent();
		if (notify) {
			notifyChange();
		}
	}

	/** Tells the observers of the profiles (the home screen and its list) that they changed. */
	public void notifyChange() {
		SafeSleepApp.getAppContext().getContentResolver()
				.notifyChange(ProfileContentProvider.CONTENT_URI, null);
	}

	/** Shows the next alarm in notification 3, or removes it when no alarm is set. */
	public void generateAlarmNotification() {
		ProfileRecord record = ProfileRecordDao.INSTANCE.getNextRecordWithAlarm();
		// Long.MAX_VALUE is the "no next end time" mark, also set by the editor's resetTimeValues.
		if (record == null || record.getNextEndTimeMillis() == Long.MAX_VALUE) {
			NotificationCenter.INSTANCE.cancelNotification(NotificationCenter.NEXT_ALARM);
			return;
		}
		Context context = SafeSleepApp.getAppContext();
		DateTime alarm = new DateTime(record.getNextEndTimeMillis());
		String text = SafeSleepTools.formatStringResource(
				context.getString(R.string.notif_next_alarm_at),
				alarm.toString(SafeSleepConstants.TIME_WEEKDAY),
				alarm.toString(SafeSleepTools.getTimeFormatPattern(true)));
		Bundle params = new Bundle();
		params.putString(SafeSleepConstants.NOTIF_CONTENT_TEXT, text);
		params.putString(SafeSleepConstants.NOTIF_TICKER, text);
		NotificationCenter.INSTANCE.makeNotification(NotificationCenter.NEXT_ALARM, params);
	}

	/**
	 * A profile turned off or deleted during its night: as stopQuickSleep, its switches go back
	 * now and it is no longer active; no alarm screen, no end notification.
	 */
	private void endRunningNight(long id) {
		ProfileRecord record = ProfileRecordDao.INSTANCE.getRecordById(id);
		// An unknown id yields null. A profile outside its night keeps its switches as they are.
		if (record != null && record.isCurrentlyActive()) {
			record.getSwitches().sleepModeOff();
			ProfileRecordDao.INSTANCE.updateActivityStatus(id, false);
		}
	}

	/** Sets the alarms of an enabled profile from its fresh row, or cancels them. */
	private void dispatchOrCancel(long id) {
		ProfileRecord record = ProfileRecordDao.INSTANCE.getRecordById(id);
		// A deleted or disabled profile takes the cancel branch, so no alarm of it stays set.
		if (record != null && record.isStatusEnabled()) {
			AlarmManagerCenter.INSTANCE.dispatch(record);
		} else {
			AlarmManagerCenter.INSTANCE.cancel(id);
		}
	}
}
