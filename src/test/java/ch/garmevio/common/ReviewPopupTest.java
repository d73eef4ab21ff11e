package ch.garmevio.common;

import static ch.garmevio.common.AboutBoxTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ch.garmevio.common.reviewpopup.ReviewPopupActivity;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;

/**
 * Launches are counted by the home screen's start; the fourteen days run from the time the
 * manager stored. System.currentTimeMillis is the machine's real clock here, so the tests set
 * the stored history and let the manager read it as it does on a new start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class ReviewPopupTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void showsOnTenthLaunchOnceFourteenDaysHavePassed() {
		storedHistory(9, 13);
		assertPopup(false, launchHome()); // tenth launch, thirteen days

		storedHistory(8, 15);
		assertPopup(false, launchHome()); // ninth launch, fifteen days
		Activity home = launchHome();
		assertPopup(true, home);
		assertEquals(View.INVISIBLE, home.findViewById(ch.garmevio.safesleep.R.id.mBtnInfo).getVisibility());
	}

	@Test
	public void neverShowsAgainAfterNeverAsk() {
		storedHistory(9, 15);
		Activity home = launchHome();
		View button = popup(home).getChildAt(0);
		tap(button);
		assertPopup(false, home);
		Activity ask = follow(home);
		assertTrue(ask instanceof ReviewPopupActivity);
		ask.findViewById(R.id.mNeverAskButton).performClick();
		assertTrue(ask.isFinishing());

		storedHistory(50, 100);
		assertPopup(false, launchHome());
	}

	/** The stored launches and last reset time, read again as the manager does when the app starts. */
	private static void storedHistory(int launches, int daysAgo) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE);
		prefs.edit().putInt("KEY_LAUNCHES", launches)
				.putLong("KEY_LAST_SHOW", System.currentTimeMillis() - daysAgo * DAY).commit();
		ReviewPopupManager manager = ReviewPopupManager.INSTANCE;
		ReflectionHelpers.setField(manager, "mState", prefs.getInt("KEY_STATE", 1));
		ReflectionHelpers.setField(manager, "mLastShow", prefs.getLong("KEY_LAST_SHOW", 0));
		ReflectionHelpers.setField(manager, "mLaunches", prefs.getInt("KEY_LAUNCHES", 0));
		ReflectionHelpers.setField(manager, "mButton", null);
	}

	private static Activity launchHome() {
		return Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
	}

	private static ViewGroup popup(Activity home) {
		return (ViewGroup) home.findViewById(ch.garmevio.safesleep.R.id.mForReviewPopup);
	}

	private static void assertPopup(boolean shown, Activity home) {
		assertEquals(shown ? 1 : 0, popup(home).getChildCount());
		if (shown)
			assertTrue(popup(home).getChildAt(0) instanceof ReviewPopupButton);
	}

	private static void tap(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
