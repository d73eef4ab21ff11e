/*
 * Tests when the home screen shows the review popup button: on the tenth launch once fourteen days
 * have passed, never after the user chooses never ask, and with a separate button and pulse thread
 * for each home screen. storedHistory writes launches and time into preferences and copies them
 * into the manager singleton by reflection. launchHome then starts a home screen whose start
 * counts one more launch. tap sends a down and up pair.
 */
package ch.garmevio.common;

import static ch.garmevio.common.AboutBoxTest.follow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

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

	/**
	 * One day is 86,400,000 ms. The long factor makes daysAgo * DAY a long, since 100 days exceeds
	 * the int range.
	 */
	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void showsOnTenthLaunchOnceFourteenDaysHavePassed() {
		// Nine stored plus this launch makes ten, but 13 days is under fourteen, so no popup.
		storedHistory(9, 13);
		assertPopup(false, launchHome()); // tenth launch, thirteen days

		// Eight plus one makes nine at 15 days: no popup. The next launch, the tenth, shows it.
		storedHistory(8, 15);
		assertPopup(false, launchHome()); // ninth launch, fifteen days
		Activity home = launchHome();
		assertPopup(true, home);
		// While the popup shows, the info button is INVISIBLE and keeps its space.
		assertEquals(View.INVISIBLE, home.findViewById(ch.garmevio.safesleep.R.id.mBtnInfo).getVisibility());
	}

	@Test
	public void neverShowsAgainAfterNeverAsk() {
		storedHistory(9, 15);
		Activity home = launchHome();
		// Tapping the button removes it and starts ReviewPopupActivity.
		View button = popup(home).getChildAt(0);
		tap(button);
		assertPopup(false, home);
		Activity ask = follow(home);
		assertTrue(ask instanceof ReviewPopupActivity);
		ask.findViewById(R.id.mNeverAskButton).performClick();
		assertTrue(ask.isFinishing());

		// storedHistory rereads KEY_STATE without writing it, so the state that never ask stored
		// still holds, even at 50 launches and 100 days.
		storedHistory(50, 100);
		assertPopup(false, launchHome());
	}

	@Test
	public void eachHomeScreenGetsItsOwnButtonWhosePulseEndsWhenTapped() throws InterruptedException {
		storedHistory(9, 15);
		launchHome();
		// The first home screen may already have a pulse running, so it is excluded before the
		// second is built.
		Set<Thread> before = pulses();
		Activity home = launchHome();
		View button = popup(home).getChildAt(0);
		// The button belongs to the newest home screen, not the earlier one.
		assertSame(home, button.getContext());
		// the window manager shows the window: the lamp pulses
		ReflectionHelpers.callInstanceMethod(button.getViewRootImpl(), "handleAppVisibility", ClassParameter.from(boolean.class, true));
		// Runs the work posted when the window became visible, which starts the pulse.
		ShadowLooper.idleMainLooper();

		Set<Thread> started = pulses();
		started.removeAll(before);
		// Exactly one new pulse thread, for the newly shown button.
		assertEquals(1, started.size());
		tap(button);
		for (Thread pulse : started) {
			// Each pulse thread gets up to a second after the tap to end.
			pulse.join(1000);
			assertFalse(pulse.isAlive());
		}
	}

	/** The running pulse threads of review buttons. */
	private static Set<Thread> pulses() {
		Set<Thread> pulses = new HashSet<Thread>();
		// Threads are matched by the class name of the nested ShiningThread among all live
		// threads.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (thread.getClass().getName().endsWith("ReviewPopupButton$ShiningThread"))
				pulses.add(thread);
		return pulses;
	}

	/** The stored launches and last reset time, read again as the manager does when the app starts. */
	private static void storedHistory(int launches, int daysAgo) {
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("REVIEW_POPUP_MANAGER_PREFERENCES", Context.MODE_PRIVATE);
		prefs.edit().putInt("KEY_LAUNCHES", launches)
				.putLong("KEY_LAST_SHOW", System.currentTimeMillis() - daysAgo * DAY).commit();
		ReviewPopupManager manager = ReviewPopupManager.INSTANCE;
		// The defaults match an empty store: state 1, last show 0, launches 0.
		ReflectionHelpers.setField(manager, "mState", prefs.getInt("KEY_STATE", 1));
		ReflectionHelpers.setField(manager, "mLastShow", prefs.getLong("KEY_LAST_SHOW", 0));
		ReflectionHelpers.setField(manager, "mLaunches", prefs.getInt("KEY_LAUNCHES", 0));
		// An empty reference keeps the manager from reusing a button from an earlier test.
		ReflectionHelpers.setField(manager, "mButton", new WeakReference<ReviewPopupButton>(null));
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
		// A down at time 0 and an up 10 ms later at the same point form a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}
}
