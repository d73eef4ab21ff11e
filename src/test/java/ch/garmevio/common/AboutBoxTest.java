/*
 * Robolectric tests of the about box as the home screen's info button opens it: tabs and pager
 * moving together, the about page's texts, a store build without market links, and the more-apps
 * list loaded from the stub vendor server, cached in the files dir and in the CACHE_PREFERENCES
 * preferences, and kept when a later download fails. The stub server must be running for the
 * download tests; the test that stops it starts it again in a finally block. The static helpers
 * open the box, follow started activities, find the shown page, read texts and wait for background
 * work; BillingAndAdsTest reuses them.
 */
package ch.garmevio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.ListFragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.aboutbox.AboutBox_AboutFragment;
import ch.garmevio.common.aboutbox.AboutBox_FeedbackFragment;
import ch.garmevio.common.aboutbox.AboutBox_MoreAppsFragment;
import ch.garmevio.common.aboutbox.AppItem;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;
import ch.garmevio.stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class AboutBoxTest {

	@Test
	public void tabsAndPagerFollowEachOtherInTabOrder() {
		AboutBox box = openAboutBox();
		ActionBar bar = box.getActionBar();
		ViewPager pager = (ViewPager) box.findViewById(R.id.pager);
		assertEquals(3, bar.getTabCount());
		// The box opens on the feedback tab, and the pager shows the page of the selected tab.
		assertEquals(AboutBox.TAB_FEED_BACK, bar.getSelectedNavigationIndex());
		assertTrue(shownPage(box) instanceof AboutBox_FeedbackFragment);

		pager.setCurrentItem(AboutBox.TAB_ABOUT); // a swipe
		// Setting the pager must move the action bar's selection; selecting a tab below must move
		// the pager the other way.
		assertEquals(AboutBox.TAB_ABOUT, bar.getSelectedNavigationIndex());
		assertTrue(shownPage(box) instanceof AboutBox_AboutFragment);

		bar.selectTab(bar.getTabAt(AboutBox.TAB_MORE_APPS));
		assertEquals(AboutBox.TAB_MORE_APPS, pager.getCurrentItem());
		assertTrue(shownPage(box) instanceof AboutBox_MoreAppsFragment);
	}

	@Test
	public void aboutPageShowsTeamVersionAndCredits() {
		AboutBox box = openAboutBox();
		box.getActionBar().selectTab(box.getActionBar().getTabAt(AboutBox.TAB_ABOUT));
		// shownPage idles the main looper first, so the tab selection has reached the pager before
		// the page is read.
		View page = shownPage(box).getView();

		assertEquals("Code and design: Alex Morgan, Sam Turner, Jamie Collins, Robin Hayes, Casey Brooks",
				text(page, R.id.mTeam));
		String top = text(page, R.id.mCreditsTop);
		// The assert message is the actual text, so a failure shows what the header held.
		assertTrue(top, top.startsWith("SafeSleep Free") && top.endsWith("Version 1.0 (Google Play)"));
		String credits = text(page, R.id.mCreditsText);
		// one piece of each raw file: app credits, common credits, app licences, common licences
		for (String piece : new String[] { "Joda-Time", "Android Support Library", "Licenses",
				"LICENSE-2.0" })
			assertTrue(piece, credits.contains(piece));
		// The joined credit texts must not end in a line break.
		assertTrue(credits, !credits.endsWith("\n"));
	}

	@Test
	@Config(application = BillingAndAdsTest.ChinaStoreApp.class)
	public void storeWithoutMarketLinksShowsOnlyTheAboutPage() {
		AboutBox box = openAboutBox();
		// In this build the box has no visible action bar and no pager; the about content sits in
		// mForAboutBox directly.
		assertFalse(box.getActionBar().isShowing());
		assertNull(box.findViewById(R.id.pager));
		View page = box.findViewById(R.id.mForAboutBox);
		assertTrue(text(page, R.id.mTeam).startsWith("Code and design: Alex Morgan"));
		assertTrue(text(page, R.id.mCreditsTop).endsWith("Version 1.0 (China)"));
		assertEquals(View.GONE, page.findViewById(R.id.mTwitterButton).getVisibility());
	}

	@Test
	public void moreAppsComeFromServerAreCachedAndOpenTheirLink() throws Exception {
		VendorServer.start();
		// The stub server is started before the box is built, since the more-apps page begins its
		// download as soon as it is created.
		AboutBox box = openAboutBox(); // the more-apps page is the pager's neighbour: it loads at once
		ListFragment moreApps = moreAppsPage(box);
		// The list comes from background work, so the test polls until the adapter is set.
		waitFor(() -> moreApps.getListAdapter() != null);

		ListAdapter list = moreApps.getListAdapter();
		assertEquals(4, list.getCount()); // header and three apps
		ListView listView = moreApps.getListView();
		assertEquals("More apps from our team", text(list.getView(0, null, listView), R.id.mMoreAppsHeader));
		View row = list.getView(1, null, listView);
		assertEquals("Horoscope", text(row, R.id.mAppName));
		ImageView icon = (ImageView) row.findViewById(R.id.mAppIcon);
		// Row icons load separately; once the first is drawn, the list file has been cached and
		// its request URL stored.
		waitFor(() -> icon.getDrawable() != null);
		assertTrue(new File(box.getFilesDir(), "AboutBox.MoreApps.Cache.File").length() > 0);
		assertEquals("http://www.vendor.example/moreapps/moreapps_en-US.txt?brand=robolectric&device=robolectric&api=35",
				box.getSharedPreferences("CACHE_PREFERENCES", 0).getString("CACHE_URL", null));

		// opened again, the page shows the cached list before any download could answer
		AboutBox again = Robolectric.buildActivity(AboutBox.class).setup().get();
		ListFragment cached = moreAppsPage(again);
		assertEquals(4, cached.getListAdapter().getCount());

		// Position 2 is the second app, as position 0 holds the header; the view intent must carry
		// that item's url.
		cached.getListView().performItemClick(null, 2, 2);
		Intent open = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse(((AppItem) cached.getListAdapter().getItem(2)).url), open.getData());
		assertEquals("market://details?id=ch.garmevio.ledflashlight.free", open.getDataString());
	}

	@Test
	public void failedDownloadKeepsTheStaleCache() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Presets the cache with the stub's own list and a stored time and URL, then stops the
		// server so the download the box starts cannot succeed.
		File cache = new File(app.getFilesDir(), "AboutBox.MoreApps.Cache.File");
		byte[] list = Files.readAllBytes(new File("stubs/vendor/moreapps.txt").toPath());
		try (FileOutputStream out = new FileOutputStream(cache)) {
			out.write(list);
		}
		app.getSharedPreferences("CACHE_PREFERENCES", 0).edit().putLong("CACHE_TIME", 1)
				.putString("CACHE_URL", "http://www.vendor.example/moreapps/moreapps_en-US.txt?brand=robolectric&device=robolectric&api=35").commit();
		VendorServer.stop();
		try {
			AboutBox box = openAboutBox();
			boolean[] downloaded = { false };
			// A marker task on the serial executor runs only after the tasks queued on it before;
			// waiting for it, then idling the main looper, lets the failed download's result be
			// handled before the asserts.
			AsyncTask.SERIAL_EXECUTOR.execute(() -> downloaded[0] = true); // after the download
			waitFor(() -> downloaded[0]);
			ShadowLooper.idleMainLooper();

			// The cache file must be byte for byte the preset list, and the page must still show
			// its header and three apps.
			assertEquals(new String(list, StandardCharsets.UTF_8), new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8));
			assertEquals(4, moreAppsPage(box).getListAdapter().getCount());
		} finally {
			// Restarts the server even when an assert fails, as the other tests need it.
			VendorServer.start();
		}
	}

	/**
	 * Goes the user's way: home screen, info button, then the AboutBox built from the intent the
	 * button started; idling the main looper runs the work the box posts while it starts.
	 */
	static AboutBox openAboutBox() {
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		home.findViewById(ch.garmevio.safesleep.R.id.mBtnInfo).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		AboutBox box = Robolectric.buildActivity(AboutBox.class, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return box;
	}

	/** Opens the screen the activity last started, with the intent it started it with. */
	static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		try {
			// The activity class comes from the started intent's component; a class that cannot be
			// found fails the test as an AssertionError.
			Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(screen, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The page at the pager's current position, as its adapter holds it. */
	static Fragment shownPage(Activity box) {
		ShadowLooper.idleMainLooper();
		ViewPager pager = (ViewPager) box.findViewById(R.id.pager);
		// instantiateItem hands back the fragment for the current position; finishUpdate commits
		// any fragment transaction the adapter opened for it.
		Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		pager.getAdapter().finishUpdate(pager);
		return page;
	}

	private static ListFragment moreAppsPage(Activity box) {
		// Searches all fragments of the activity, as the more-apps page may exist without being
		// the shown one.
		for (Fragment f : box.getFragmentManager().getFragments())
			if (f instanceof AboutBox_MoreAppsFragment)
				return (ListFragment) f;
		throw new AssertionError("no more-apps page");
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Lets background tasks of the app answer and their results reach the main thread. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 25 ms, about five seconds; each round idles the main looper so
		// results posted from background threads get delivered, and the final assert fails the
		// test if the condition still does not hold.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}
}
