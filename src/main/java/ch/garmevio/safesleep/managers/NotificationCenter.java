package ch.garmevio.safesleep.managers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.app.SafeSleepApp;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.safesleep.tools.SafeSleepConstants;

/**
 * Posts the app's notifications. The code names the notification and is its id, so a newer one of
 * the same kind replaces the older: 1 sleep started, 2 sleep ended, 3 next alarm, 4 a switch turned
 * back on during sleep. A tap opens the home screen.
 */
public enum NotificationCenter {

	INSTANCE;

	public static final int SLEEP_STARTED = 1;
	public static final int SLEEP_ENDED = 2;
	public static final int NEXT_ALARM = 3;
	public static final int TAMPERING = 4;

	/** Since Android 8 the sound belongs to the channel, so there is one channel with and one without. */
	private static final String CHANNEL_SOUND = "safesleep_sound";
	private static final String CHANNEL_SILENT = "safesleep_silent";

	/**
	 * Shows the notification with the defaults of its code only. A code other than 1 to 4 throws
	 * IllegalArgumentException.
	 */
	public void makeNotification(int code) {
		makeNotification(code, new Bundle());
	}

	/**
	 * @param params parts that replace the defaults of the code, under the NOTIF_* keys of
	 *               SafeSleepConstants; "soundEnabled" adds the default notification sound
	 */
	public void makeNotification(int code, Bundle params) {
		Context context = SafeSleepApp.getAppContext();
		// The params are put over the defaults, so a caller can replace any part. That includes
		// NOTIF_CODE, which becomes the notification id below.
		Bundle parts = getDefaultParts(context.getResources(), code);
		parts.putAll(params);

		// A missing key counts as silent, so the default parts never make a sound.
		boolean soundEnabled = parts.getBoolean(SafeSleepConstants.NOTIF_SOUND_ENABLED, false);
		NotificationManager notificationManager = getNotificationManager();
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// The channel must exist before anything is posted to its id. Android 8 and later do
			// not show a notification whose channel is missing.
			createChannels(context, notificationManager);
			builder = new Notification.Builder(context, soundEnabled ? CHANNEL_SOUND : CHANNEL_SILENT);
		} else {
			builder = new Notification.Builder(context);
		}

		Intent intent = new Intent(context, HomeScreenActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Each code has its own request code, so each notification keeps its own PendingIntent.
		// With FLAG_UPDATE_CURRENT, a shared request code would make one notification rewrite
		// another's intent.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				parts.getInt(SafeSleepConstants.NOTIF_INTENT_CODE), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		builder.setSmallIcon(parts.getInt(SafeSleepConstants.NOTIF_SMALL_ICON))
				.setTicker(parts.getString(SafeSleepConstants.NOTIF_TICKER))
				.setContentTitle(parts.getString(SafeSleepConstants.NOTIF_CONTENT_TITLE))
				.setContentText(parts.getString(SafeSleepConstants.NOTIF_CONTENT_TEXT))
				.setOngoing(parts.getBoolean(SafeSleepConstants.NOTIF_ONGOING))
				.setAutoCancel(parts.getBoolean(SafeSleepConstants.NOTIF_AUTO_CANCEL))
				.setWhen(System.currentTimeMillis())
				.setContentIntent(contentIntent);
		// setSound only counts below Android 8. From Android 8 on, the chosen channel decides the
		// sound.
		if (soundEnabled) {
			String soundUri = parts.getString(SafeSleepConstants.NOTIF_SOUND_URI,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
			builder.setSound(Uri.parse(soundUri));
		}

		// The id is the code, so posting a code again replaces the notification already shown for
		// it.
		notificationManager.notify(parts.getInt(SafeSleepConstants.NOTIF_CODE), builder.build());
	}

	/** Removes the notification of the given code if it is shown. */
	public void cancelNotification(int code) {
		getNotificationManager().cancel(code);
	}

	private Bundle getDefaultParts(Resources res, int code) {
		int icon;
		int text;
		boolean ongoing = false;
		switch (code) {
			case SLEEP_STARTED:
				icon = android.R.drawable.ic_lock_silent_mode;
				text = R.string.notif_sleep_started;
				break;
			case SLEEP_ENDED:
				icon = android.R.drawable.ic_lock_silent_mode_off;
				text = R.string.notif_sleep_ended;
				break;
			case NEXT_ALARM:
				icon = android.R.drawable.ic_lock_idle_alarm;
				text = R.string.notif_next_alarm;
				// stays until the next alarm changes
				ongoing = true;
				break;
			case TAMPERING:
				icon = android.R.drawable.stat_sys_warning;
				text = R.string.notif_tampering;
				break;
			// The exception reaches the caller of makeNotification before anything is posted.
			default:
				throw new IllegalArgumentException("Unknown notification code " + code);
		}

		Bundle parts = new Bundle();
		parts.putInt(SafeSleepConstants.NOTIF_CODE, code);
		parts.putInt(SafeSleepConstants.NOTIF_INTENT_CODE, code);
		parts.putInt(SafeSleepConstants.NOTIF_SMALL_ICON, icon);
		parts.putString(SafeSleepConstants.NOTIF_CONTENT_TITLE, res.getString(R.string.notif_title));
		parts.putString(SafeSleepConstants.NOTIF_CONTENT_TEXT, res.getString(text));
		parts.putString(SafeSleepConstants.NOTIF_TICKER, res.getString(text));
		parts.putBoolean(SafeSleepConstants.NOTIF_ONGOING, ongoing);
		// A tap removes the notification unless it is ongoing. The next-alarm notification stays
		// until cancelNotification.
		parts.putBoolean(SafeSleepConstants.NOTIF_AUTO_CANCEL, !ongoing);
		return parts;
	}

	/** Creates the two channels the first time; later calls find them and do nothing. */
	private void createChannels(Context context, NotificationManager notificationManager) {
		// Only the sound channel is looked up, because both channels are always created together
		// here.
		if (notificationManager.getNotificationChannel(CHANNEL_SOUND) == null) {
			NotificationChannel sound = new NotificationChannel(CHANNEL_SOUND,
					context.getString(R.string.notif_channel_sound), NotificationManager.IMPORTANCE_DEFAULT);
			NotificationChannel silent = new NotificationChannel(CHANNEL_SILENT,
					context.getString(R.string.notif_channel_silent), NotificationManager.IMPORTANCE_DEFAULT);
			// Without this the silent channel would get the default notification sound.
			silent.setSound(null, null);
			notificationManager.createNotificationChannel(sound);
			notificationManager.createNotificationChannel(silent);
		}
	}

	private NotificationManager getNotificationManager() {
		return (NotificationManager) SafeSleepApp.getAppContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
