/*
 * Starts the app as a device launcher would, through StartApp.launch, and checks that the
 * application is SafeSleepApp and the first screen is the home screen. With no profile, only the
 * no-record text is visible, the sleep, awake and alarm layouts are gone, and the quick sleep
 * start label is among the shown texts.
 */
package ch.garmevio.safesleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ch.garmevio.safesleep.app.SafeSleepApp;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherOpensHomeScreenInNoProfileState() throws Exception {
		Activity home = StartApp.launch();

		assertTrue(RuntimeEnvironment.getApplication() instanceof SafeSleepApp);
		assertTrue(home instanceof HomeScreenActivity);
		assertEquals(View.VISIBLE, home.findViewById(R.id.mTxtNoRecord).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mLayoutSleep).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mLayoutAwake).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.mLayoutAlarm).getVisibility());
		// shownTexts skips hidden branches, so the label must sit in a visible part of the view
		// tree.
		assertTrue(StartApp.shownTexts(home.getWindow().getDecorView())
				.contains(home.getString(R.string.btn_quick_sleep_start)));
	}
}
