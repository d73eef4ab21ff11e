/*
 * Saves a profile with airplane mode off and an end time one hour ahead, fires the first scheduled
 * alarm, and opens the activity that the receiver started. The test then presses snooze and
 * dismiss, or lets looper time pass, and reads the state of the ShadowMediaPlayer. The create
 * listener keeps the most recent player in mPlayer. ring() reads mRingtone, so a test that changes
 * it must do so before ringing.
 */
package ch.garmevio.safesleep.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.TimeUnit;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.screens.alarm.AlarmScreenActivity;

/** The alarm screen as the end alarm of a profile opens it: ringing, snoozing and closing. */
@RunWith(RobolectricTestRunner.class)
public class AlarmScreenTest extends ScreenTestBase {

	/**
	 * Set by the create listener in knowTheAlarmSound; it holds the player created most recently.
	 */
	private ShadowMediaPlayer mPlayer;
	/**
	 * Read by ring() when it builds the record; a test can replace it beforehand.
	 */
	private String mRingtone = ProfileRecord.DEFAULT_ALARM_SOUND;

	@Before
	public void knowTheAlarmSound() {
		// Robolectric plays only the sounds it is told about
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				Uri.parse(ProfileRecord.DEFAULT_ALARM_SOUND)), new ShadowMediaPlayer.MediaInfo(5000, 0));
		// Each new MediaPlayer replaces mPlayer, so the checks always look at the latest player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayer = shadow);
	}

	/** Saves an alarm-only profile and fires its alarm; returns the screen the receiver starts. */
	private AlarmScreenActivity ring(int repeatCount) {
		Application app = RuntimeEnvironment.getApplication();
		ProfileRecord record = new ProfileRecord();
		record.setAirplaneModeEnabled(false);
		// An end one hour ahead keeps the alarm in the future. alarms().get(0) is then the first
		// alarm that saveProfile set.
		record.setEndTime(DateTime.now().plusHours(1));
		record.setRepeatCount(repeatCount);
		record.setRingtone(mRingtone);
		ProfileManager.INSTANCE.saveProfile(record);
		// fireAlarm sends the alarm's PendingIntent, and idling the looper runs the receiver that
		// starts the screen.
		shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarms().get(0));
		ShadowLooper.idleMainLooper();
		return open(AlarmScreenActivity.class, shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void snoozeCountsDownAndRingsAgainUntilTheLastRepeat() {
		AlarmScreenActivity screen = ring(2);
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(State.STARTED, mPlayer.getState());
		// A new record's volume is 50%, the value the volume dialog shows in EntryEditorTest, so
		// the alarm stream is set to half its maximum using integer division.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM) / 2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
		// 4 minutes is the snooze period a new record has by default.
		assertEquals("Snooze for\n4 minutes", text(screen, R.id.mTxtSnoozePeriod));

		screen.findViewById(R.id.mBtnAlarmSnooze).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(State.STOPPED, mPlayer.getState());
		// The countdown shows m:ss. One minute of looper time moves it from 4:00 to 3:00.
		assertEquals("4:00", text(screen, R.id.mTxtTimer));
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals("3:00", text(screen, R.id.mTxtTimer));
		// Three more minutes complete the 4-minute snooze, so the sound starts again and the timer
		// is hidden.
		ShadowLooper.idleMainLooper(3, TimeUnit.MINUTES);
		assertEquals(State.STARTED, mPlayer.getState());
		assertEquals(View.GONE, screen.findViewById(R.id.mTxtTimer).getVisibility());
		assertFalse(screen.isFinishing());

		// With ring(2) this is the second ring, so snooze finishes the screen instead of counting
		// down again.
		screen.findViewById(R.id.mBtnAlarmSnooze).performClick(); // the last repeat
		assertTrue(screen.isFinishing());
	}

	@Test
	public void missingRingtoneRingsTheAppsOwnSound() {
		// This URI is never registered with ShadowMediaPlayer, so it cannot play, and the player
		// must load DEFAULT_ALARM_SOUND instead.
		mRingtone = "file:///sdcard/Ringtones/deleted.ogg";
		ring(1);
		assertEquals(State.STARTED, mPlayer.getState());
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(ProfileRecord.DEFAULT_ALARM_SOUND)),
				mPlayer.getDataSource());
	}

	@Test
	public void unattendedAlarmSnoozesByItselfAndDismissCloses() {
		AlarmScreenActivity screen = ring(3);

		// A minute without a press stops the sound and shows the snooze countdown. The screen
		// stays open while repeats are left.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals(State.STOPPED, mPlayer.getState());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.mTxtTimer).getVisibility());
		assertFalse(screen.isFinishing());

		screen.findViewById(R.id.mBtnAlarmDismiss).performClick();
		assertTrue(screen.isFinishing());
	}
}
