package ch.garmevio.safesleep.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileContentProvider;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;

/** What the screen tests share: profiles saved as the editor saves them, and the app's screens. */
abstract class ScreenTestBase {

	/**
	 * Seconds, the unit saveProfile takes.
	 */
	static final int HOUR = 3600;

	/** Loaders (the home list's) load in place, so an idled main looper holds their result. */
	@Before
	public void loadInPlace() {
		// AsyncTask work runs on the calling thread; otherwise the list could still be empty when
		// a test reads it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Saves a profile that starts and ends the given seconds from now (time of day only). */
	static ProfileRecord saveProfile(int startInSeconds, int endInSeconds, boolean sleepMode) {
		// One now for both ends, so they lie exactly the given seconds apart; a negative value is
		// a time already past, e.g. -HOUR is an hour ago.
		DateTime now = DateTime.now();
		ProfileRecord record = new ProfileRecord();
		record.setStartTime(now.plusSeconds(startInSeconds));
		record.setEndTime(now.plusSeconds(endInSeconds));
		record.setAirplaneModeEnabled(sleepMode);
		ProfileManager.INSTANCE.saveProfile(record);
		return record;
	}

	static ActivityController<HomeScreenActivity> home() {
		ActivityController<HomeScreenActivity> home = Robolectric.buildActivity(HomeScreenActivity.class).setup();
		// Runs what the start of the activity posted, such as loader results and the store's
		// answer.
		ShadowLooper.idleMainLooper();
		return home;
	}

	/** Builds the activity an intent that the app started names, from that intent. */
	static <T extends Activity> T open(Class<T> type, Intent started) {
		assertEquals(type.getName(), started.getComponent().getClassName());
		// Built from a marshalled copy, so the activity shares no extra object with the sender, as
		// on a device.
		T activity = Robolectric.buildActivity(type, delivered(started)).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** The intent as Android delivers it: marshalled, so its extras are copies. */
	static Intent delivered(Intent intent) {
		Parcel parcel = Parcel.obtain();
		try {
			intent.writeToParcel(parcel, 0);
			// Rewinds so that reading starts where writing did.
			parcel.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(parcel);
		} finally {
			parcel.recycle();
		}
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static ListView list(Activity home) {
		return (ListView) home.findViewById(R.id.mListEntries);
	}

	/** Long-presses a row of the home list and picks an item of its context menu. */
	static void chooseFromContextMenu(Activity home, int row, int itemId) {
		// The menu shows as an AlertDialog whose adapter holds the MenuItems; an id that is not
		// found clicks nothing.
		list(home).showContextMenuForChild(list(home).getChildAt(row));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (((MenuItem) items.getItem(i)).getItemId() == itemId)
				shadowOf(menu).clickOnItem(i);
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of a GarmevioAlertDialog, counted in the order they were added. */
	static void clickDialogButton(Dialog dialog, int index) {
		ViewGroup buttons = (ViewGroup) dialog.findViewById(R.id.mForButtons);
		((ViewGroup) buttons.getChildAt(index)).getChildAt(0).performClick();
		ShadowLooper.idleMainLooper();
	}

	static List<ScheduledAlarm> alarms() {
		Context app = RuntimeEnvironment.getApplication();
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	static int storedProfiles() {
		// A null projection and selection ask for all columns and rows; the cursor closes on
		// return.
		try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
				.query(ProfileContentProvider.CONTENT_URI, null, null, null, null)) {
			return rows.getCount();
		}
	}
}
