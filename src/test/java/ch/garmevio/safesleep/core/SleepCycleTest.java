package ch.garmevio.safesleep.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.receivers.OffReceiver;
import ch.garmevio.safesleep.receivers.OnReceiver;
import ch.garmevio.safesleep.screens.alarm.AlarmScreenActivity;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;
import ch.garmevio.safesleep.switches.SwitchWrapper;
import ch.garmevio.safesleep.switches.Switchable;

/**
 * A profile's night as the app runs it: saved, its start alarm rings OnReceiver, its end alarm
 * rings OffReceiver, and TamperingReceiver watches in between.
 */
public class SleepCycleTest extends CoreTestSupport {

	/** Saves a 23:00 to 7:00 profile at noon today and rings its start alarm. */
	private long saveAndRingStart(int day) {
		// Noon lies before 23:00, so the start alarm is set for tonight.
		setNow(today(12, 0));
		long id = ProfileManager.INSTANCE.saveProfile(profile(23, 7, day));
		// The start alarm is fired at noon, without moving the clock to 23:00. Whether OnReceiver
		// acts depends on the day it rings on, not on the hour.
		fire(alarmFor(OnReceiver.class));
		return id;
	}

	@Test
	public void startAlarmOnProfileDayPutsSwitchesToSleepAndPostsNotification1() {
		long id = saveAndRingStart(weekday(0));

		assertTrue(isSleeping());
		assertTrue(ProfileRecordDao.INSTANCE.getRecordById(id).getSwitches().areAllInSleepMode());
		assertTrue("Bluetooth is not in the profile", mBluetooth.isEnabled());
		Notification started = notification(1);
		// the profile's start sound is on; a tap opens the home screen
		assertNotNull(notifications().getNotificationChannel(started.getChannelId()).getSound());
		assertEquals(HomeScreenActivity.class.getName(),
				shadowOf(started.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(ProfileRecordDao.INSTANCE.getRecordById(id).isCurrentlyActive());
		// the running night keeps its end alarm
		assertEquals(today(7, 0).plusDays(1).getMillis(), alarmFor(OffReceiver.class).getTriggerAtMs());
	}

	@Test
	public void startAlarmOnAnotherDayDoesNothing() {
		// The start alarm is fired today, a day the profile lacks. So OnReceiver leaves the
		// switches, the notification and the record as they were.
		long id = saveAndRingStart(weekday(1));

		assertTrue(isAwake());
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(id).getSwitches().areAllInSleepMode());
		assertNull(notification(1));
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(id).isCurrentlyActive());
	}

	/** The night began yesterday, so the end alarm rings on a day the profile does not have. */
	@Test
	public void endAlarmOfOvernightProfileRestoresSwitchesAndOpensAlarmScreen() {
		// The clock is set to yesterday at 23:00, the profile's own start, so its next end is this
		// morning at 7:00.
		setNow(today(23, 0).minusDays(1));
		ProfileRecord record = profile(23, 7, weekday(-1));
		long id = ProfileManager.INSTANCE.saveProfile(record);
		// last night's start, as OnReceiver did it
		ProfileManager.INSTANCE.onProfileActivityChange(id, true);
		// The switches are really put to sleep, so the end alarm has something to give back.
		record.getSwitches().sleepModeOn();
		ScheduledAlarm end = alarmFor(OffReceiver.class);
		assertEquals(today(7, 0).getMillis(), end.getTriggerAtMs());

		fire(end);

		assertTrue(isAwake());
		assertNotNull(notification(2));
		// Only the end of a profile opens the alarm screen.
		Intent screen = shadowOf(mApp).getNextStartedActivity();
		assertEquals(AlarmScreenActivity.class.getName(), screen.getComponent().getClassName());
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(id).isCurrentlyActive());
		// the next night is scheduled: a week on, the day before this one
		assertEquals(today(23, 0).plusDays(6).getMillis(), alarmFor(OnReceiver.class).getTriggerAtMs());
	}

	/** Sleep mode off, two days in a row (as Saturday and Sunday): it rings at 7:45 on each. */
	@Test
	public void profileWithSleepModeOffRingsAtItsEndTimeOnItsOwnDays() {
		// The clock is set to 6:00, before the 7:45 end, so the end alarm rings today.
		setNow(today(6, 0));
		ProfileRecord record = profile(23, 7, weekday(0), weekday(1));
		record.setEndTime(today(7, 45));
		// With airplane mode off the profile has no sleep mode, only its alarm.
		record.setAirplaneModeEnabled(false);
		long id = ProfileManager.INSTANCE.saveProfile(record);
		assertEquals(today(7, 45).getMillis(),
				ProfileRecordDao.INSTANCE.getRecordById(id).getNextStartTimeMillis());
		// Without sleep mode the stored next start is the end time itself, and no start alarm is
		// set.
		assertNull(alarmFor(OnReceiver.class));
		ScheduledAlarm end = alarmFor(OffReceiver.class);
		assertEquals(today(7, 45).getMillis(), end.getTriggerAtMs());
		// Unlike an overnight end, which moves on a day, this alarm carries the profile's own
		// days.
		assertEquals(record.getDays(), recordOf(end).getDays());

		fire(end);

		assertEquals(AlarmScreenActivity.class.getName(),
				shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		// The next ring is tomorrow at 7:45, because the profile has that day as well.
		assertEquals(today(7, 45).plusDays(1).getMillis(), alarmFor(OffReceiver.class).getTriggerAtMs());
	}

	/** Turned off with the list's toggle, or deleted, during its night: the night ends now. */
	@Test
	public void runningProfileTurnedOffOrDeletedGivesTheSwitchesBack() {
		long id = saveAndRingStart(weekday(0));
		// The profile is turned off while its night runs.
		ProfileManager.INSTANCE.onProfileStatusChange(id, false);

		assertTrue(isAwake());
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(id).isCurrentlyActive());
		// Both alarms are gone, so nothing rings later for the night that was cut short.
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());

		ProfileManager.INSTANCE.onProfileStatusChange(id, true);
		fire(alarmFor(OnReceiver.class)); // a week on, the same weekday
		assertTrue(isSleeping());
		ProfileManager.INSTANCE.onProfileDelete(id);

		// Deleting a running profile ends the night just as the toggle does.
		assertTrue(isAwake());
		assertNull(ProfileRecordDao.INSTANCE.getCurrentlyActiveRecord());
		assertTrue(shadowOf(mAlarms).getScheduledAlarms().isEmpty());
		assertNull("no alarm screen", shadowOf(mApp).getNextStartedActivity());
		assertNull(notification(2));
	}

	@Test
	public void wifiTurnedBackOnDuringSleepPostsNotification4() {
		saveAndRingStart(weekday(0));
		assertNull(notification(4));

		// The state change is broadcast by hand, as the system would send it to TamperingReceiver.
		mWifi.setWifiEnabled(true);
		mApp.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		ShadowLooper.idleMainLooper();

		assertNotNull(notification(4));
	}

	/** Mobile data that the device won't let the app switch off is not taken for switched off. */
	@Test
	public void mobileDataLeftOnIsNoTampering() {
		setNow(today(12, 0));
		ProfileRecord record = profile(23, 7, weekday(0));
		Switchable data = SwitchFactory.getSwitch(SwitchTypeEnum.MOBILE_DATA);
		SwitchWrapper switches = record.getSwitches();
		// Mobile data is added to the profile's switches.
		switches.getSwitchModelMap().put(SwitchTypeEnum.MOBILE_DATA.getKey(), new SwitchModel(data, data.isInSleepMode()));
		// The edited map is set back on the record before it is saved.
		record.setSwitches(switches);
		ProfileManager.INSTANCE.saveProfile(record);
		fire(alarmFor(OnReceiver.class));

		assertTrue(isSleeping());
		// The device kept mobile data on, so its sleep mode was never persisted as on.
		assertFalse(data.isPersistedSleepModeOn());
		// A connected mobile network is announced during the night.
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, State.CONNECTED)));
		ShadowLooper.idleMainLooper();
		// The switch was never put to sleep, so the app does not count this as tampering.
		assertNull(notification(4));
	}
}
