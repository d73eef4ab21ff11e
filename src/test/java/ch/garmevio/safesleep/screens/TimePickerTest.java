/*
 * Opens the profile editor for a stored profile through the home list, as a user's tap would, and
 * works its 12-hour time picker dialogs. The tests check that 12 o'clock keeps its place on the
 * hour wheel and its AM or PM half when a picker is opened and closed unchanged. They also check
 * that a chosen hour, minute and half of the day reach the saved profile.
 */
package ch.garmevio.safesleep.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.safesleep.screens.options.EntryOptionActivity;
import ch.garmevio.safesleep.views.TimeWheelView;

/** The editor's time picker in 12-hour form (the 24-hour form: EntryEditorTest's new profile). */
@RunWith(RobolectricTestRunner.class)
public class TimePickerTest extends ScreenTestBase {

	/** Taps a profile from 12:30 to 00:15 in the home list. */
	private static EntryOptionActivity editNoonToMidnightProfile() {
		ProfileRecord record = new ProfileRecord();
		// Only the time of day matters here, so the date is fixed. 12:30 and 00:15 fall in the two
		// hours that a 12-hour clock shows as 12, one PM and one AM.
		record.setStartTime(new DateTime(2020, 1, 1, 12, 30));
		record.setEndTime(new DateTime(2020, 1, 1, 0, 15));
		ProfileManager.INSTANCE.saveProfile(record);
		HomeScreenActivity home = home().get();
		ListView list = list(home);
		// Tapping row 1, the first profile under the header, makes the home screen start the
		// editor. open checks that intent's class and builds the editor from it.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		return open(EntryOptionActivity.class, shadowOf(home).getNextStartedActivity());
	}

	private static Dialog openPicker(Activity editor, int panel) {
		editor.findViewById(panel).performClick();
		return ShadowDialog.getLatestDialog();
	}

	private static TimeWheelView wheel(Dialog picker, int id) {
		return (TimeWheelView) picker.findViewById(id);
	}

	private static Button meridian(Dialog picker) {
		// The AM/PM toggle is the third child of the picker's layout.
		return (Button) ((ViewGroup) picker.findViewById(R.id.mLayoutTimePicker)).getChildAt(2);
	}

	private static void close(Dialog picker) {
		// The editor shows the picked time after a back press, as the second test asserts, so this
		// closes the picker and applies its time.
		picker.onBackPressed();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void twelveOClockShowsAsTwelveAndIsKept() {
		EntryOptionActivity editor = editNoonToMidnightProfile();
		assertEquals("12:30 PM", text(editor, R.id.mTxtTimeStart12));
		assertEquals("12:15 AM", text(editor, R.id.mTxtTimeEnd12));

		Dialog picker = openPicker(editor, R.id.mLayoutTimePanelStart12);
		// Midday and midnight sit at the same wheel index; only the meridian button tells them
		// apart.
		assertEquals(11, wheel(picker, R.id.mWheelHours).getCurrentItem()); // 12 on the wheel of 1..12
		assertEquals("PM", meridian(picker).getText().toString());
		close(picker);
		// An unchanged open and close must not turn 12 into 0, nor move the time into the other
		// half of the day.
		assertEquals("12:30 PM", text(editor, R.id.mTxtTimeStart12));

		picker = openPicker(editor, R.id.mLayoutTimePanelEnd12);
		assertEquals(11, wheel(picker, R.id.mWheelHours).getCurrentItem());
		assertEquals("AM", meridian(picker).getText().toString());
		close(picker);
		assertEquals("12:15 AM", text(editor, R.id.mTxtTimeEnd12));
	}

	@Test
	public void chosenHourAndHalfOfTheDayAreSaved() {
		EntryOptionActivity editor = editNoonToMidnightProfile();

		Dialog picker = openPicker(editor, R.id.mLayoutTimePanelStart12);
		wheel(picker, R.id.mWheelHours).setCurrentItem(8); // 9
		// The minute wheel's index is the minute itself, which gives the :05.
		wheel(picker, R.id.mWheelMinutes).setCurrentItem(5);
		// One press flips the PM the picker opened with to AM.
		meridian(picker).performClick();
		assertEquals("AM", meridian(picker).getText().toString());
		close(picker);
		assertEquals("9:05 AM", text(editor, R.id.mTxtTimeStart12));

		editor.findViewById(R.id.mBtnSave).performClick();
		// Reads the stored start back, where 9 AM must be saved as hour 9, not 21.
		DateTime start = ProfileRecordDao.INSTANCE.getNextRecord().getStartTime();
		assertEquals(9, start.getHourOfDay());
		assertEquals(5, start.getMinuteOfHour());
	}
}
