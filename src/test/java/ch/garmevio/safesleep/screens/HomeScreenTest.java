/*
 * Drives the home activity under Robolectric and checks which of its four state views shows, the
 * countdown texts, the scheduled alarms and the stored profile rows. Each test saves its profiles
 * relative to the current time before building the activity. After each action it idles the main
 * looper, so the list's loader and any posted updates have run before the asserts.
 */
package ch.garmevio.safesleep.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreIabDetails;
import ch.garmevio.common.iab.playstore.helper.IabHelper;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.safesleep.views.TimeWheelView;

/** The home screen's states and countdowns, its list's toggle and delete, and the quick sleep. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest extends ScreenTestBase {

	/**
	 * The four views the home screen switches between; each test expects exactly one of them to be
	 * visible.
	 */
	private static final int[] STATES = { R.id.mTxtNoRecord, R.id.mLayoutSleep, R.id.mLayoutAwake, R.id.mLayoutAlarm };

	private static void assertState(Activity home, int shown) {
		// Every other state view must be GONE, not merely INVISIBLE, so a leftover view fails the
		// check.
		for (int state : STATES)
			assertEquals(state == shown ? View.VISIBLE : View.GONE, home.findViewById(state).getVisibility());
	}

	@Test
	public void awakeStateCountsDownToTheNextStart() {
		// Start 2 h 30 s ahead: the 30 s keep the remaining time mid-minute. So 2:00:30 reads 2
		// hours 0 minutes and, a minute later, 1:59:30 reads 1 hour 59 minutes, which shows the
		// seconds are dropped.
		saveProfile(2 * HOUR + 30, 9 * HOUR, true);
		HomeScreenActivity home = home().get();

		assertState(home, R.id.mLayoutAwake);
		assertEquals("2 hours 0 minutes", text(home, R.id.mTxtNextTime));
		// Moves the main looper's clock one minute on; the changed text shows the screen refreshes
		// itself from posted work.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertEquals("1 hour 59 minutes", text(home, R.id.mTxtNextTime));
	}

	@Test
	public void alarmOnlyStateCountsDownToTheAlarm() {
		// A start an hour past with sleep mode off leaves only the alarm to come, and 45 min 30 s
		// left reads 45 minutes.
		saveProfile(-HOUR, 45 * 60 + 30, false);
		HomeScreenActivity home = home().get();

		assertState(home, R.id.mLayoutAlarm);
		assertEquals("45 minutes", text(home, R.id.mTxtTimeAlarm));
	}

	@Test
	public void sleepingStateFollowsTheStartOfAProfile() {
		ProfileRecord record = saveProfile(-HOUR, 3 * HOUR + 30, true);
		HomeScreenActivity home = home().get();
		// The start already lies in the past, yet the screen stays awake until the manager is told
		// the profile became active.
		assertState(home, R.id.mLayoutAwake);

		// what the OnReceiver does when the start alarm fires
		ProfileManager.INSTANCE.onProfileActivityChange(record.getId(), true);
		ShadowLooper.idleMainLooper();

		assertState(home, R.id.mLayoutSleep);
		// 3 h 30 s left to the end reads 3 hours 0 minutes.
		assertEquals("3 hours 0 minutes", text(home, R.id.mTxtTimeLeft));
		// a scheduled night cannot be stopped from the quick-sleep button
		assertFalse(home.findViewById(R.id.mBtnQuickSleep).isEnabled());
	}

	@Test
	public void listToggleSwitchesTheProfileAndItsAlarmsOffAndOn() {
		ProfileRecord record = saveProfile(2 * HOUR, 9 * HOUR, true);
		HomeScreenActivity home = home().get();
		// Saving one enabled profile schedules two alarms.
		assertEquals(2, alarms().size());

		toggle(home).performClick();
		// The loader reloads in place, so after idling the list and the state views show the new
		// status.
		ShadowLooper.idleMainLooper();
		assertFalse(ProfileRecordDao.INSTANCE.getRecordById(record.getId()).isStatusEnabled());
		assertTrue(alarms().isEmpty());
		assertState(home, R.id.mTxtNoRecord);
		assertFalse(toggle(home).isChecked());

		toggle(home).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(2, alarms().size());
		assertState(home, R.id.mLayoutAwake);
	}

	private static ToggleButton toggle(Activity home) {
		// Row 0 is the list header, so the first profile is row 1.
		return (ToggleButton) list(home).getChildAt(1).findViewById(R.id.btnStatus);
	}

	@Test
	public void deleteFromTheContextMenuLeavesNoProfile() {
		saveProfile(2 * HOUR, 9 * HOUR, true);
		HomeScreenActivity home = home().get();

		chooseFromContextMenu(home, 1, R.id.menuDelete);

		assertEquals(0, storedProfiles());
		assertEquals(1, list(home).getCount()); // the header
		assertTrue(alarms().isEmpty());
		assertState(home, R.id.mTxtNoRecord);
	}

	/** Once the store has reported the purchase, a fresh start never shows the ad slot. */
	@Test
	public void adSlotStaysHiddenForAProUser() {
		GarmevioApp app = (GarmevioApp) RuntimeEnvironment.getApplication();
		IabHelper.addTestPurchase(((PlayStoreIabDetails) app.getIabDetails()).sku());
		try {
			// The first start queries the store and records the purchase, then is torn down so
			// that the second start reads the recorded state.
			home().pause().stop().destroy();
			assertTrue(PurchaseStateManager.INSTANCE.isPurchased());
			assertEquals(View.GONE, home().get().findViewById(R.id.mForAdMediation).getVisibility());
		} finally {
			// The test purchases are a static set and the purchase state is persisted, so both are
			// reset even when an assert fails. Otherwise later tests would run as a paying user.
			IabHelper.clearTestPurchases();
			PurchaseStateManager.INSTANCE.writeState(PurchaseStateManager.STATE_FREE);
		}
	}

	@Test
	public void quickSleepDialogStartsAQuickSleepOfTheChosenLength() {
		HomeScreenActivity home = home().get();
		View quickSleep = home.findViewById(R.id.mBtnQuickSleep);

		quickSleep.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TimeWheelView) dialog.findViewById(R.id.mWheelView)).setCurrentItem(6); // 30 minutes
		// Button 0, the first one added to the dialog, confirms the chosen length.
		clickDialogButton(dialog, 0);

		assertState(home, R.id.mLayoutSleep);
		// Some milliseconds pass after the start, so 29 min 59 s left reads 29 minutes.
		assertEquals("29 minutes", text(home, R.id.mTxtTimeLeft));
		assertEquals(home.getString(R.string.btn_quick_sleep_stop), text(home, R.id.mTxtQuickSleep));
		assertEquals(1, list(home).getCount()); // a quick sleep is no row of the list
		assertEquals(1, alarms().size());
		// The one alarm is set for 30 min from now, with 5 s of slack for the time the test itself
		// takes.
		assertEquals(System.currentTimeMillis() + 30 * 60000, alarms().get(0).triggerAtTime, 5000);

		// the second press stops it
		quickSleep.performClick();
		// Lets the stop take effect before checking that the screen, the stored profiles and the
		// alarms are all cleared.
		ShadowLooper.idleMainLooper();
		assertState(home, R.id.mTxtNoRecord);
		assertEquals(0, storedProfiles());
		assertTrue(alarms().isEmpty());
	}
}
