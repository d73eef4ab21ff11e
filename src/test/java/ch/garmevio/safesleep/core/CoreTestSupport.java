/*
 * Base for the scheduling tests. Before each test it switches the device to awake, and after each
 * test it gives Joda back the system clock. Helpers build a test profile, find the single alarm
 * aimed at a receiver, and read the record that alarm carries. They can also fire an alarm at its
 * trigger time, with Joda's clock moved there first. isSleeping and isAwake judge the device by
 * Wi-Fi and ringer; a mixed state is neither.
 */
package ch.garmevio.safesleep.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;
import ch.garmevio.safesleep.switches.SwitchWrapper;
import ch.garmevio.safesleep.tools.SafeSleepConstants;

/**
 * Shared setup of the scheduling tests: the device awake (Wi-Fi and Bluetooth on, ringer normal),
 * Joda's clock under the test's control, and the app's alarms read from ShadowAlarmManager.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CoreTestSupport {

	/**
	 * These fields are filled in wakeDevice before every test, and subclasses read them.
	 */
	protected Application mApp;
	protected WifiManager mWifi;
	protected AudioManager mAudio;
	protected BluetoothAdapter mBluetooth;
	protected AlarmManager mAlarms;

	@Before
	public void wakeDevice() {
		mApp = RuntimeEnvironment.getApplication();
		mWifi = (WifiManager) mApp.getSystemService(Context.WIFI_SERVICE);
		mAudio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		mAlarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
		mBluetooth = BluetoothAdapter.getDefaultAdapter();
		mWifi.setWifiEnabled(true);
		mAudio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		mBluetooth.enable();
	}

	@After
	public void resetClock() {
		// Restores the system clock so a fixed time cannot leak into the next test.
		DateTimeUtils.setCurrentMillisSystem();
	}

	protected static void setNow(DateTime now) {
		// Only Joda's clock is fixed. java.util.Calendar still reads the real clock, which is why
		// today and weekday use it.
		DateTimeUtils.setCurrentMillisFixed(now.getMillis());
	}

	/** Today (the day java.util.Calendar, and so BaseReceiver, sees) at the given time. */
	protected static DateTime today(int hour, int minute) {
		// today(22, 30) gives 22:30:00.000 on the Calendar's current day in the default zone.
		return new DateTime(Calendar.getInstance().getTimeInMillis()).withTime(hour, minute, 0, 0);
	}

	/** The Calendar weekday the given number of days from today. */
	protected static int weekday(int daysFromToday) {
		Calendar calendar = Calendar.getInstance();
		// add rolls over month and year ends. The result is a Calendar constant from SUNDAY (1) to
		// SATURDAY (7).
		calendar.add(Calendar.DAY_OF_YEAR, daysFromToday);
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/** An enabled profile that turns Wi-Fi off and the ringer silent (Bluetooth left alone). */
	protected static ProfileRecord profile(int startHour, int endHour, Integer... days) {
		ProfileRecord record = new ProfileRecord();
		// The start and end times carry a fixed date, the given hour and minute 0.
		record.setStartTime(new DateTime(2000, 1, 1, startHour, 0));
		record.setEndTime(new DateTime(2000, 1, 1, endHour, 0));
		// A TreeSet keeps the days sorted and drops duplicates.
		record.setDays(new TreeSet<Integer>(Arrays.asList(days)));
		Map<String, SwitchModel> switches = new HashMap<String, SwitchModel>();
		// Only the Wi-Fi and silent-mode switches are added, each keyed by its type key.
		for (SwitchTypeEnum type : new SwitchTypeEnum[] { SwitchTypeEnum.WIFI, SwitchTypeEnum.SILENT_MODE }) {
			switches.put(type.getKey(), new SwitchModel(SwitchFactory.getSwitch(type), false));
		}
		record.setSwitches(new SwitchWrapper(switches));
		return record;
	}

	/** The one alarm scheduled for the receiver, or null. */
	protected ScheduledAlarm alarmFor(Class<?> receiver) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm alarm : shadowOf(mAlarms).getScheduledAlarms()) {
			// An alarm is matched by the component class of its PendingIntent's saved intent.
			if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()
					.equals(receiver.getName())) {
				// A second match fails the test, so a duplicate schedule cannot hide behind the
				// first one found.
				if (found != null) {
					throw new AssertionError("two alarms for " + receiver.getSimpleName());
				}
				found = alarm;
			}
		}
		return found;
	}

	protected static ProfileRecord recordOf(ScheduledAlarm alarm) {
		// The profile travels in the alarm's intent as a serializable extra.
		return (ProfileRecord) shadowOf(alarm.operation).getSavedIntent()
				.getSerializableExtra(SafeSleepConstants.EXTRA_RECORD);
	}

	/** Rings the alarm at its time: its own PendingIntent goes to its receiver. */
	protected void fire(ScheduledAlarm alarm) {
		// Joda's now is moved to the trigger time before firing, so the receiver sees that time.
		// Idling then runs any posted work.
		setNow(new DateTime(alarm.getTriggerAtMs()));
		shadowOf(mAlarms).fireAlarm(alarm);
		ShadowLooper.idleMainLooper();
	}

	protected NotificationManager notifications() {
		return (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	protected Notification notification(int id) {
		return shadowOf(notifications()).getNotification(id);
	}

	protected boolean isSleeping() {
		// Sleeping needs both conditions; Wi-Fi off with a normal ringer counts as neither
		// sleeping nor awake.
		return !mWifi.isWifiEnabled() && mAudio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	protected boolean isAwake() {
		return mWifi.isWifiEnabled() && mAudio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
}
