/*
 * Opens the home screen through ScreenTestBase, presses the editor's buttons, day picker and time
 * wheels, then checks what ProfileRecordDao stores and which alarms are set. The two settings
 * screens are started for result. handBack presses back on the settings screen and gives its
 * result intent to the editor, and only Save in the editor then stores the changes.
 * clickPreference finds a preference's row in the settings list, clicks it and idles the looper so
 * its dialog or listener runs. knownSound registers a URI with ShadowMediaPlayer so it can be
 * opened.
 */
package ch.garmevio.safesleep.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.safesleep.screens.options.AlarmPreferenceActivity;
import ch.garmevio.safesleep.screens.options.EntryOptionActivity;
import ch.garmevio.safesleep.screens.options.SafeSleepPreferenceActivity;
import ch.garmevio.safesleep.screens.options.TimePanelFragment;
import ch.garmevio.safesleep.screens.options.WeekdayPickerFragment;
import ch.garmevio.safesleep.screens.options.preferences.SnoozeDurationDialog;
import ch.garmevio.safesleep.views.TimeWheelView;

/** The profile editor as the home screen opens it, and the two settings screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class EntryEditorTest extends ScreenTestBase {

	@Test
	public void newProfileIsListedWithItsTimesAndDaysAndGetsItsAlarms() {
		// The 24-hour format makes the editor show its 24-hour time panels and makes the list
		// print "22:15".
		ShadowSettings.set24HourTimeFormat(true);
		HomeScreenActivity home = home().get();
		home.findViewById(R.id.mBtnAddEntry).performClick();
		EntryOptionActivity editor = open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());

		// The hour and minute are wheel item indexes. On the 24-hour wheels, 22 and 15 read as
		// 22:15, as the next assertion checks.
		pickTime(editor, R.id.mLayoutTimePanelStart24, 22, 15);
		pickTime(editor, R.id.mLayoutTimePanelEnd24, 6, 45);
		assertEquals("22:15", text(editor, R.id.mTxtTimeStart24));
		// Clicking Su and Sa toggles off only those two days, which leaves the five days the list
		// shows as "Work days".
		dayButton(editor, "Su").performClick();
		dayButton(editor, "Sa").performClick();
		editor.findViewById(R.id.mBtnSave).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(editor.isFinishing());
		// Profile rows start at position 1: with two profiles the list counts 3, as the duplicate
		// test shows.
		View row = list(home).getChildAt(1);
		assertEquals("22:15 - 06:45", text(row, R.id.txtTimeRange));
		assertEquals("Work days", text(row, R.id.txtActiveDays));
		// the next work-day evening at 22:15, and the morning after at 06:45
		DateTime now = DateTime.now();
		// Starts from 22:15 today and moves a day at a time until the time is in the future and
		// falls on a work day.
		DateTime night = now.withTime(22, 15, 0, 0);
		// Joda numbers Monday 1 to Sunday 7, so a value above 5 skips Saturday and Sunday. For
		// example, at Friday 23:00 the loop passes Friday (past), Saturday and Sunday, and stops
		// on Monday at 22:15.
		while (!night.isAfter(now) || night.getDayOfWeek() > 5)
			night = night.plusDays(1);
		assertEquals(night, alarmAt(0).withSecondOfMinute(0));
		// The end time is earlier than the start time, so the end alarm is at 06:45 on the day
		// after the start.
		assertEquals(night.plusDays(1).withTime(6, 45, 0, 0), alarmAt(1).withSecondOfMinute(0));
	}

	@Test
	public void editFromTheListKeepsTheProfileId() {
		ProfileRecord record = saveProfile(2 * HOUR, 9 * HOUR, true);
		HomeScreenActivity home = home().get();
		// Row 1 is the only saved profile.
		chooseFromContextMenu(home, 1, R.id.menuEdit);
		EntryOptionActivity editor = open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());

		// This click turns sleep mode off, which disables the start time panel; the stored record
		// then has airplane mode off.
		editor.findViewById(R.id.mCheckSleepMode).performClick();
		assertFalse(editor.findViewById(R.id.mLayoutTimePanelStart12).isEnabled());
		editor.findViewById(R.id.mBtnSave).performClick();
		ShadowLooper.idleMainLooper();

		// Editing updates the existing row and adds no second one.
		assertEquals(1, storedProfiles());
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(record.getId()).isAirplaneModeEnabled());
		// Without sleep mode no start alarm is needed, so only the end alarm remains.
		assertEquals(1, alarms().size()); // only the alarm is left to ring
	}

	@Test
	public void duplicateFromTheListSavesACopyThatIsNotSleeping() {
		ProfileRecord record = saveProfile(-HOUR, 9 * HOUR, true);
		// Marks the original as running, as OnReceiver would, so the test can check that the copy
		// does not inherit this state.
		ProfileManager.INSTANCE.onProfileActivityChange(record.getId(), true);
		HomeScreenActivity home = home().get();
		chooseFromContextMenu(home, 1, R.id.menuDupe);
		EntryOptionActivity editor = open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());

		editor.findViewById(R.id.mBtnSave).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(3, list(home).getCount());
		// Newest first: the copy is at position 1 and the original moves to 2.
		long copyId = list(home).getItemIdAtPosition(1); // newest first
		assertNotEquals(record.getId(), copyId);
		ProfileRecord copy = ProfileRecordDao.INSTANCE.getRecordById(copyId);
		assertEquals(record.getStartTime(), copy.getStartTime());
		assertEquals(record.getEndTime(), copy.getEndTime());
		assertFalse(copy.isCurrentlyActive());
		// Saving the copy leaves the original's running state unchanged.
		assertTrue(ProfileRecordDao.INSTANCE.getRecordById(record.getId()).isCurrentlyActive());
	}

	@Test
	public void dayCanBeChosenForAProfileWithoutDays() {
		ProfileRecord record = new ProfileRecord();
		// Even an empty set of days must leave the day picker usable in the editor.
		record.setDays(Collections.<Integer>emptySet());
		ProfileManager.INSTANCE.saveProfile(record);
		HomeScreenActivity home = home().get();
		chooseFromContextMenu(home, 1, R.id.menuEdit);
		EntryOptionActivity editor = open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());

		dayButton(editor, "Mo").performClick();
		editor.findViewById(R.id.mBtnSave).performClick();

		// Calendar.MONDAY is 2, so the single day stored is Monday.
		assertEquals(Collections.singleton(2), ProfileRecordDao.INSTANCE.getRecordById(record.getId()).getDays());
	}

	@Test
	public void switchSettingsHandTheirChangesBack() {
		EntryOptionActivity editor = newEditor();
		editor.findViewById(R.id.mBtnSwitchSettings).performClick();
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		SafeSleepPreferenceActivity settings = open(SafeSleepPreferenceActivity.class, request.intent);

		clickPreference(settings, "notification_start"); // off, and its sound with it
		// Clicking wifi removes that switch from the profile's map, while silent_mode stays.
		clickPreference(settings, "wifi");
		// Without handBack the editor never receives the changed record, and Save would store the
		// old settings.
		handBack(settings, editor, request);
		editor.findViewById(R.id.mBtnSave).performClick();

		ProfileRecord saved = ProfileRecordDao.INSTANCE.getNextRecord();
		assertFalse(saved.isNotifyStartEnabled());
		assertFalse(saved.isSoundStartEnabled());
		assertFalse(saved.getSwitches().getSwitchModelMap().containsKey("wifi"));
		assertTrue(saved.getSwitches().getSwitchModelMap().containsKey("silent_mode"));
	}

	@Test
	public void alarmSettingsHandTheirChangesBack() {
		// Registering the sound lets the screen open it as a Ringtone; the summary then shows
		// "Helium.ogg".
		Uri sound = knownSound("file:///system/media/audio/alarms/Helium.ogg");
		ProfileRecord record = new ProfileRecord();
		record.setRingtone(sound.toString());
		ProfileManager.INSTANCE.saveProfile(record);
		HomeScreenActivity home = home().get();
		chooseFromContextMenu(home, 1, R.id.menuEdit);
		EntryOptionActivity editor = open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());
		editor.findViewById(R.id.mBtnAlarmSettings).performClick();
		IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
		AlarmPreferenceActivity settings = open(AlarmPreferenceActivity.class, request.intent);

		assertEquals("Helium.ogg", settings.findPreference("ringtone").getSummary());
		assertTrue(settings.findPreference("ringtone").isEnabled());
		// Turning on the default sound disables the ringtone row, and the saved record gets
		// DEFAULT_ALARM_SOUND.
		clickPreference(settings, "def_sound");
		assertFalse(settings.findPreference("ringtone").isEnabled());
		clickPreference(settings, "snooze");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("4 minutes", text(dialog.getWindow().getDecorView(), R.id.mTextView));
		((SeekBar) dialog.findViewById(R.id.mSeekBar)).setProgress(6);
		// Bar progress is one less than the minutes: progress 6 reads 7 minutes, and later
		// progress 5 reads 6.
		assertEquals("7 minutes", text(dialog.getWindow().getDecorView(), R.id.mTextView));
		// In clickDialogButton, index 1 is the OK button and index 0 is Cancel;
		// dialogPreferenceReportsOkAndCancel sees true for 1 and false for 0.
		clickDialogButton(dialog, 1);
		assertEquals("7 minutes", settings.findPreference("snooze").getSummary());
		handBack(settings, editor, request);
		editor.findViewById(R.id.mBtnSave).performClick();

		ProfileRecord saved = ProfileRecordDao.INSTANCE.getRecordById(record.getId());
		assertEquals(ProfileRecord.DEFAULT_ALARM_SOUND, saved.getRingtone());
		assertEquals(7, saved.getSnoozePeriod());
	}

	@Test
	public void cancelAndBackInTheSeekBarDialogsKeepTheStoredValue() {
		AlarmPreferenceActivity settings = alarmSettingsOfANewProfile();
		clickPreference(settings, "snooze");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.mSeekBar)).setProgress(8);
		// Cancel after moving the bar to progress 8 must leave the snooze at 4 minutes.
		clickDialogButton(dialog, 0);
		clickPreference(settings, "count");
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mSeekBar)).setProgress(1);
		// Back after moving the bar must likewise leave the repeat count at its stored 3.
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();

		assertEquals("4 minutes", settings.findPreference("snooze").getSummary());
		assertEquals("Rings up to 3 times", settings.findPreference("count").getSummary());
		clickPreference(settings, "snooze");
		dialog = ShadowDialog.getLatestDialog();
		// When the dialog is opened again it starts from the stored 4 minutes, not from the
		// discarded 8.
		assertEquals("4 minutes", text(dialog.getWindow().getDecorView(), R.id.mTextView));
		((SeekBar) dialog.findViewById(R.id.mSeekBar)).setProgress(5);
		clickDialogButton(dialog, 1);
		assertEquals("6 minutes", settings.findPreference("snooze").getSummary());
		settings.onBackPressed();
		// Back on the settings screen puts the edited record into the result intent under
		// "resultRecord".
		ProfileRecord result = (ProfileRecord) shadowOf(settings).getResultIntent().getSerializableExtra("resultRecord");
		assertEquals(6, result.getSnoozePeriod());
		// Only OK changes values: the snooze is 6 minutes, and the repeat count is still the
		// default 3.
		assertEquals(3, result.getRepeatCount());
	}

	@Test
	public void volumeDialogSetsTheAlarmVolumeAsTheBarMovesAndPlaysTheSound() {
		// The default alarm sound is registered so that the preview player can load and play it.
		knownSound(ProfileRecord.DEFAULT_ALARM_SOUND);
		final ShadowMediaPlayer[] preview = new ShadowMediaPlayer[1];
		// This listener replaces the one from other setup and keeps the preview player.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> preview[0] = shadow);
		AlarmPreferenceActivity settings = alarmSettingsOfANewProfile();
		AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);

		clickPreference(settings, "volume");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A new record's volume shows as 50%.
		assertEquals("50%", text(dialog.getWindow().getDecorView(), R.id.mTextView));
		((SeekBar) dialog.findViewById(R.id.mSeekBar)).setProgress(100);
		// The stream volume follows the bar while it moves, before OK is pressed.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_ALARM), audio.getStreamVolume(AudioManager.STREAM_ALARM));
		dialog.findViewById(R.id.mBtnPlay).performClick();
		assertTrue(preview[0].isReallyPlaying());
		clickDialogButton(dialog, 1);

		// OK releases the preview player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, preview[0].getState());
		assertEquals("Volume 100%", settings.findPreference("volume").getSummary());
	}

	@Test
	public void dialogPreferenceReportsOkAndCancel() {
		AlarmPreferenceActivity settings = alarmSettingsOfANewProfile();
		final List<Boolean> closed = new ArrayList<Boolean>();
		// An anonymous subclass records each positiveResult that onDialogClosed receives.
		SnoozeDurationDialog snooze = new SnoozeDurationDialog(settings, R.drawable.ic_pref_pause) {
			@Override
			protected void onDialogClosed(boolean positiveResult) {
				closed.add(positiveResult);
			}
		};
		// The preference is built in code rather than from XML, so its layout and initial value of
		// 4 are set by hand.
		snooze.setDialogLayoutResource(R.layout.dialog_seekbar);
		snooze.onSetInitialValue(false, 4);
		settings.getPreferenceScreen().addPreference(snooze);
		// Idling lets the list adapter include the new preference before clickPreference searches
		// it.
		ShadowLooper.idleMainLooper(); // the list shows it

		clickPreference(settings, snooze);
		clickDialogButton(ShadowDialog.getLatestDialog(), 1);
		clickPreference(settings, snooze);
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		clickPreference(settings, snooze);
		clickDialogButton(ShadowDialog.getLatestDialog(), 0);

		// OK reports true, while back and Cancel both report false.
		assertEquals(Arrays.asList(true, false, false), closed);
	}

	@Test
	public void alarmSettingsKeepTheirEditsWhenRecreatedAndTakeASilentPick() {
		knownSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		Intent start = new Intent(RuntimeEnvironment.getApplication(), AlarmPreferenceActivity.class)
				.putExtra("record", new ProfileRecord());
		// This simulates a rotation: the first instance is set up from the launch intent and its
		// snooze is set to 7 minutes through the dialog.
		ActivityController<AlarmPreferenceActivity> turned = Robolectric.buildActivity(AlarmPreferenceActivity.class, delivered(start)).setup();
		clickPreference(turned.get(), "snooze");
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.mSeekBar)).setProgress(6);
		clickDialogButton(ShadowDialog.getLatestDialog(), 1);
		// turned: Android makes the screen anew from its launch intent and its saved state
		Bundle saved = new Bundle();
		// The state is saved before destroy, and a new instance built from the same intent and
		// bundle must still show the edited 7 minutes.
		turned.saveInstanceState(saved).pause().stop().destroy();
		AlarmPreferenceActivity settings = Robolectric.buildActivity(AlarmPreferenceActivity.class, delivered(start)).setup(saved).get();
		assertEquals("7 minutes", settings.findPreference("snooze").getSummary());

		// For a new record the default sound is on, so this click turns it off and enables the
		// ringtone row.
		clickPreference(settings, "def_sound");
		clickPreference(settings, "ringtone");
		IntentForResult picker = shadowOf(settings).getNextStartedActivityForResult();
		// A result with no picked URI is taken as the silent choice and stored as an empty
		// ringtone.
		shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()); // no sound picked
		settings.onBackPressed();
		ProfileRecord result = (ProfileRecord) shadowOf(settings).getResultIntent().getSerializableExtra("resultRecord");
		// The snooze edit made before the rotation survives through to the returned record.
		assertEquals(7, result.getSnoozePeriod());
		assertEquals("", result.getRingtone());
	}

	@Test
	public void editorFragmentsCanBeAddedToAContainer() {
		EntryOptionActivity editor = newEditor();
		FrameLayout box = new FrameLayout(editor);
		box.setId(View.generateViewId());
		((ViewGroup) editor.findViewById(android.R.id.content)).addView(box);
		// commitNow adds both fragments at once, so their views are in the box before the checks.
		editor.getFragmentManager().beginTransaction().add(box.getId(), new TimePanelFragment())
				.add(box.getId(), new WeekdayPickerFragment()).commitNow();

		assertEquals(2, box.getChildCount());
		// Child 1 is the weekday picker, with one button per day, 7 in all.
		assertEquals(7, ((ViewGroup) box.getChildAt(1).findViewById(R.id.mLayoutDayPicker)).getChildCount());
	}

	/** Robolectric plays (and so opens as a Ringtone) only the sounds it is told about. */
	private static Uri knownSound(String uri) {
		Uri sound = Uri.parse(uri);
		// An empty MediaInfo is enough for the sound to be opened; only AlarmScreenTest gives a
		// length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), sound),
				new ShadowMediaPlayer.MediaInfo());
		return sound;
	}

	/** The alarm settings with the extra the editor gives them. */
	private static AlarmPreferenceActivity alarmSettingsOfANewProfile() {
		// Registered so that a Ringtone for this URI can be opened when the screen is set up.
		knownSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString());
		return open(AlarmPreferenceActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				AlarmPreferenceActivity.class).putExtra("record", new ProfileRecord()));
	}

	private static EntryOptionActivity newEditor() {
		// An intent without a record opens the editor for a new profile.
		return open(EntryOptionActivity.class, new Intent(RuntimeEnvironment.getApplication(), EntryOptionActivity.class));
	}

	private static void pickTime(Activity editor, int panel, int hourItem, int minute) {
		// The click opens the wheel dialog for that panel; back closes it and keeps the chosen
		// time.
		editor.findViewById(panel).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((TimeWheelView) picker.findViewById(R.id.mWheelHours)).setCurrentItem(hourItem);
		((TimeWheelView) picker.findViewById(R.id.mWheelMinutes)).setCurrentItem(minute);
		picker.onBackPressed();
		// Idling lets the dialog's dismiss handling update the panel text.
		ShadowLooper.idleMainLooper();
	}

	private static View dayButton(Activity editor, String name) {
		// Buttons are found by their label text; the AssertionError names the missing label.
		ViewGroup days = (ViewGroup) editor.findViewById(R.id.mLayoutDayPicker);
		for (int i = 0; i < days.getChildCount(); i++)
			if (name.equals(((TextView) days.getChildAt(i)).getText().toString()))
				return days.getChildAt(i);
		throw new AssertionError(name);
	}

	private static DateTime alarmAt(int index) {
		List<ScheduledAlarm> alarms = alarms();
		// Exactly two alarms are expected, one start and one end.
		assertEquals(2, alarms.size());
		// Index 0 is the earlier alarm, because alarms() returns them sorted by trigger time.
		return new DateTime(alarms.get(index).triggerAtTime); // sorted by time
	}

	private static void clickPreference(PreferenceActivity settings, String key) {
		clickPreference(settings, settings.findPreference(key));
	}

	private static void clickPreference(PreferenceActivity settings, Preference preference) {
		ListView list = settings.getListView();
		ListAdapter items = list.getAdapter();
		// The row is matched by identity with the Preference, and is clicked with a null view at
		// its position and item id.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == preference)
				list.performItemClick(null, i, items.getItemId(i));
		ShadowLooper.idleMainLooper();
	}

	/** Leaves a settings screen with back and gives its result to the editor, as Android does. */
	private static void handBack(Activity settings, Activity editor, IntentForResult request) {
		settings.onBackPressed();
		// Back on either settings screen must set RESULT_OK, or the editor would ignore the
		// result.
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result goes through delivered() before the editor receives it, in the same way as a
		// launch intent.
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK,
				delivered(shadowOf(settings).getResultIntent()));
	}
}
