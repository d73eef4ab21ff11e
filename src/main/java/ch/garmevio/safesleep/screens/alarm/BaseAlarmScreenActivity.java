/*
 * Full-screen alarm that plays the profile's ringtone in a loop on the alarm stream and snoozes on
 * request or by itself when left ringing. It rings again after each snooze period and closes when
 * dismissed or when its repeat count runs out. onCreate reads the parameters, prepares the player
 * and views, calls the subclass's initBilling and starts the first ring. startAlarm and
 * startSnooze then hand control back and forth through two Handler tasks, sharing isSnoozing and
 * mRepeatCount. onDestroy stops the sound, the timers and the time receiver, and refreshes events
 * on a background thread.
 */
package ch.garmevio.safesleep.screens.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.EventManager;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.managers.ScreenLockManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.tools.SafeSleepTools;

import java.util.Date;

public abstract class BaseAlarmScreenActivity extends SMTBaseActivity {
	private static final String LOG_TAG = BaseAlarmScreenActivity.class.getSimpleName();
	private RelativeLayout.LayoutParams params;

	// snooze duration in minutes
	private int mSnoozeDuration;
	/**
	 * Rings left, counted down by startSnooze; when it reaches 0 the activity finishes.
	 */
	private int mRepeatCount;
	private Uri mRingtoneUri;
	private int mVolume;
	private MediaPlayer mPlayer;
	private TimerCountDown mTimer;
	private TextView mTxtCurrentTime;
	private TextView mTxtCurrentDate;
	private TextView mTxtTimer;
	private TextView mTxtSnoozePeriod;
	private Button mBtnAlarmDismiss;

	private Handler mHandler;
	/**
	 * True between a snooze and the next ring, which blocks a second snooze click.
	 */
	private boolean isSnoozing;
	/**
	 * Minimum time, in milliseconds, the alarm rings before it snoozes by itself.
	 */
	private static final long ALARM_TIME = 60 * 1000;

	protected class TimerCountDown extends CountDownTimer {
		public TimerCountDown(long millisInFuture) {
			// Ticks every second; the extra second added by startSnooze lets the first tick show
			// the full snooze period.
			super(millisInFuture, 1000);
		}

		@Override
		public void onFinish() {
			this.cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// With a 5-minute snooze the timer starts at 301000 ms, so the first tick shows 301 -
			// 1 = 300 seconds, "5:00".
			mTxtTimer.setText(formatTime(millisUntilFinished / 1000 - 1));
		}

		/**
		 * @param duration
		 *            in seconds
		 * @return time string in format m:ss
		 */
		private String formatTime(long duration) {
			// For 125 seconds this gives 2 minutes with 5 seconds left over, shown as "2:05".
			long minutes = duration / 60;
			return minutes + ":" + String.format("%02d", duration % 60);
		}
	}

	/**
	 * ACTION_TIME_TICK arrives once a minute; the receiver is registered in onCreate and removed
	 * in onDestroy.
	 */
	private BroadcastReceiver mTimeTickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateCurrentTime();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Lets the alarm appear over the lock screen and dismisses a non-secure keyguard.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		setContentView(R.layout.activity_alarm);

		registerReceiver(mTimeTickReceiver, new IntentFilter(
				Intent.ACTION_TIME_TICK));

		mHandler = new Handler();

		// read parameter from Intent
		Bundle alarmParams = getIntent().getBundleExtra("alarmParameters");
		// These reads need the bundle and keys set by the receiver that started this screen.
		mRingtoneUri = Uri.parse(alarmParams.getString("alarmRingtone"));
		mVolume = alarmParams.getInt("volume"); // volume in percent
		mSnoozeDuration = alarmParams.getInt("snoozeTime"); // in minutes
		mRepeatCount = alarmParams.getInt("repeatCount");

		// Preparing alarm sound
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// For example, 50 percent of a maximum of 7 gives (int) 3.5 = 3.
		audioManager.setStreamVolume(
				AudioManager.STREAM_ALARM,
				(int) (mVolume / 100f * audioManager
						.getStreamMaxVolume(AudioManager.STREAM_ALARM)), 0); // volume
																				// in
																				// absolute
																				// value
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			// The data source is set once here; startAlarm prepares the player before each ring.
			mPlayer.setDataSource(getApplicationContext(), mRingtoneUri);
			mPlayer.setLooping(true);
		} catch (Exception ex) {
			Log.e(LOG_TAG, ex.getMessage(), ex);
			// A missing or unreadable ringtone falls back to the app's own alarm sound, so the
			// alarm still rings.
			try {
				mPlayer.reset();
				mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mPlayer.setDataSource(getApplicationContext(), Uri.parse(ProfileRecord.DEFAULT_ALARM_SOUND));
				mPlayer.setLooping(true);
			} catch (Exception e) {
				Log.e(LOG_TAG, e.getMessage(), e);
			}
		}

		// Must run after the parameters are read, because findViews uses mRepeatCount and
		// mSnoozeDuration, and before startAlarm, which uses the text views.
		findViews();

		mBtnAlarmDismiss = (Button) findViewById(R.id.mBtnAlarmDismiss);
	    params = (RelativeLayout.LayoutParams)findViewById(R.id.mBtnAlarmDismiss).getLayoutParams();

		// Subclass hook, called once the layout exists and before the first ring.
		initBilling();

		startAlarm();
	}

	@Override
	protected void onDestroy() {

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
				mPlayer.stop();
			}
			mPlayer.release();
		}
		// Releases the wake lock taken by controlledWake in startAlarm.
		ScreenLockManager.INSTANCE.release();

		if (mTimer != null) {
			mTimer.cancel();
		}

		// Without this, a pending restart or auto snooze would run against the released player
		// after the activity is gone.
		mHandler.removeCallbacks(mAutoStartTask);
		mHandler.removeCallbacks(mAutoSnoozeTask);

		unregisterReceiver(mTimeTickReceiver);

		// Refreshing events and notifications runs off the UI thread; the activity does not wait
		// for it to finish.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// do not hold the UI!
				EventManager.INSTANCE.updateAllEvents();
				ProfileManager.INSTANCE.notifyChange();
				ProfileManager.INSTANCE.generateAlarmNotification();
			}
		}).start();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back ends the alarm the same way Dismiss does.
		finish();
	}

	public void onSnoozeClick(View view) {
		// Ignored while already snoozing, so one snooze cannot count down the repeat count twice
		// or post a second restart.
		if (!isSnoozing) {
			startSnooze();
		}
	}

	public void onDismissClick(View view) {
		finish();
	}

	// restart the alarm when the snooze period is over
	private Runnable mAutoStartTask = new Runnable() {
		public void run() {
			startAlarm();
		}
	};

	// snooze automatically if the alarm rings unattended
	private Runnable mAutoSnoozeTask = new Runnable() {
		public void run() {
			startSnooze();
		}
	};

	/**
	 * start/restart ringing alarm
	 */
	private void startAlarm() {
		mTxtTimer.setVisibility(View.GONE);
		// The snooze hint is shown only while more than one ring remains.
		if (mRepeatCount > 1) {
			mTxtSnoozePeriod.setVisibility(View.VISIBLE);
		}
		ScreenLockManager.INSTANCE.controlledWake();
		try {
			// A stopped MediaPlayer must be prepared again before start, so every ring prepares
			// it; failures are only logged.
			mPlayer.prepare();
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
		mPlayer.seekTo(0);
		mPlayer.start();

		// auto snooze if the user doesn't do anything
		mHandler.postDelayed(mAutoSnoozeTask,
				Math.max(mPlayer.getDuration(), ALARM_TIME));

		isSnoozing = false;
	}

	/**
	 * stop ringing alarm
	 */
	private void startSnooze() {
		// With a repeat count of 3, the first snooze leaves 2, the second leaves 1, and the third
		// reaches 0 and finishes the activity.
		--mRepeatCount;
		if (mRepeatCount == 0) {
			finish();
		}
		mTxtSnoozePeriod.setVisibility(View.GONE);
		mTxtTimer.setVisibility(View.VISIBLE);


		// Removing the auto snooze keeps a manual snooze from being followed by a second one.
		mHandler.removeCallbacks(mAutoSnoozeTask);
		mPlayer.stop();

		// Release the WAKE_LOCK
		ScreenLockManager.INSTANCE.release();

		// Minutes to milliseconds: 5 minutes gives 300000 ms until startAlarm runs again.
		mHandler.postDelayed(mAutoStartTask, mSnoozeDuration * 60 * 1000); // millisecond
		mTimer = new TimerCountDown(mSnoozeDuration * 60 * 1000 + 1000);
		mTimer.start();
		isSnoozing = true;
	}

	/**
	 * UI elements
	 */
	private void findViews() {

		mTxtTimer = (TextView) findViewById(R.id.mTxtTimer);
		mTxtSnoozePeriod = (TextView) findViewById(R.id.mTxtSnoozePeriod);
		mTxtCurrentTime = (TextView) findViewById(R.id.mTxtCurrentTime);
		mTxtCurrentDate = (TextView) findViewById(R.id.mTxtCurrentDate);
		// With one ring or fewer there is no snooze to announce; INVISIBLE keeps the text's space
		// in the layout.
		if (mRepeatCount > 1) {
			mTxtSnoozePeriod
					.setText(SafeSleepTools.formatStringResource(
							getResources().getString(
									R.string.txt_snooze_period),
							"\n" + String.valueOf(mSnoozeDuration)));
		} else {
			mTxtSnoozePeriod.setVisibility(View.INVISIBLE);
		}

		updateCurrentTime();
	}

	private void updateCurrentTime() {
		Date currentTime = new Date(System.currentTimeMillis());
		// "EEEE" gives the full weekday name, which is joined with the locale's long date; the
		// time follows the device's 12 or 24 hour setting.
		String dayOfWeekString = (String) DateFormat.format("EEEE", currentTime);
		String dateString = DateFormat.getLongDateFormat(this).format(
				currentTime);
		String timeString = DateFormat.getTimeFormat(this).format(currentTime);
		mTxtCurrentDate.setText(dayOfWeekString + ", " + dateString);
		mTxtCurrentTime.setText(timeString);
	}

	private void setLayoutParams(int visibility) {
		switch (visibility) {
		case View.GONE:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ABOVE, 0);
			break;
		case View.VISIBLE:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ABOVE, R.id.mForAdMediation);
			break;
		}
		mBtnAlarmDismiss.setLayoutParams(params);
	}


	/**
	 * Subclasses set up billing and ads here; onCreate calls it after the views are found and
	 * before the first ring.
	 */
	public abstract void initBilling();
}
