/*
 * Checks that SafeSleepTools.optimizeWeekDayDisplayName orders a set of Calendar weekdays by the
 * first day of the default locale's week, joining the app's long weekday names with ", ".
 */
package ch.garmevio.safesleep.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeSet;

import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.tools.SafeSleepTools;

/** The profile list's weekday text follows the first day of the locale's week. */
@RunWith(RobolectricTestRunner.class)
public class WeekdayDisplayTest {

	/**
	 * The default locale is captured when the test instance is created and put back after each
	 * test, because the test changes this JVM-wide setting.
	 */
	private final Locale mLocale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(mLocale);
	}

	@Test
	public void sundayGoesLastWhenTheWeekStartsOnMondayAndFirstOtherwise() {
		Context context = RuntimeEnvironment.getApplication();
		// The TreeSet keeps the Calendar constants in numeric order, Sunday 1, Monday 2, Wednesday
		// 4, so its own order already puts Sunday first.
		TreeSet<Integer> days = new TreeSet<Integer>(Arrays.asList(Calendar.SUNDAY, Calendar.MONDAY, Calendar.WEDNESDAY));
		// As used here, the resource suffix is the Calendar constant: 1 Sunday, 2 Monday, 4
		// Wednesday.
		String sun = context.getString(R.string.weekday_long_1);
		String mon = context.getString(R.string.weekday_long_2);
		String wed = context.getString(R.string.weekday_long_4);

		// A week in Germany starts on Monday, so Sunday moves from first to last.
		Locale.setDefault(Locale.GERMANY);
		assertEquals(mon + ", " + wed + ", " + sun, SafeSleepTools.optimizeWeekDayDisplayName(days, context));
		Locale.setDefault(Locale.US);
		assertEquals(sun + ", " + mon + ", " + wed, SafeSleepTools.optimizeWeekDayDisplayName(days, context));
	}
}
