/*
 * Robolectric tests of the paid upgrade and of ads: the billing screen reached from the about box,
 * offline and online, the ad slot of the home screen, the interstitial and the mediation custom
 * events. PurchaseStateManager is a singleton shared across tests, so each test first points it at
 * its own application and afterwards writes the free state back. The mediation tests pass proxy
 * listeners that record each call's method name and arguments in mCalls and mArgs, which the
 * asserts compare in order. ChinaStoreApp, applied through @Config, gives a store build in which
 * the pro offer and the market links are hidden.
 */
package ch.garmevio.common;

import static ch.garmevio.common.AboutBoxTest.follow;
import static ch.garmevio.common.AboutBoxTest.openAboutBox;
import static ch.garmevio.common.AboutBoxTest.shownPage;
import static ch.garmevio.common.AboutBoxTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AmazonCustomEventBanner;
import ch.garmevio.common.ads.AmazonCustomEventGPS;
import ch.garmevio.common.ads.CustomBuyProView;
import ch.garmevio.common.ads.SmtCustomBuyPro;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreBillingActivity;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.safesleep.app.SafeSleepApp;
import ch.garmevio.safesleep.screens.home.HomeScreenActivity;

@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsTest {

	/** The app as a store build that hides the pro offer. */
	public static class ChinaStoreApp extends SafeSleepApp {
		/**
		 * Only the store id changes; everything else is the normal application.
		 */
		@Override
		public AppStore getAppStore() {
			return new AppStore() {
				@Override
				public int getStore() {
					return STORE_CHINA;
				}
			};
		}
	}

	/**
	 * Method names and arguments in call order, filled by listener(); JUnit makes a new instance
	 * for each test, so both start empty.
	 */
	private final List<String> mCalls = new ArrayList<>();
	private final List<Object> mArgs = new ArrayList<>();

	@Before
	public void purchaseStateOfThisApp() {
		// the enum keeps the context of the first test's application
		ReflectionHelpers.setField(PurchaseStateManager.INSTANCE, "mContext", RuntimeEnvironment.getApplication());
	}

	@After
	public void notBought() {
		// A test that buys the upgrade would otherwise hide the ads and the offer in the tests
		// after it.
		PurchaseStateManager.INSTANCE.writeState(PurchaseStateManager.STATE_FREE);
	}

	@Test
	public void buyProOfflineShowsNetworkMessageThenTheDialogAgain() {
		Activity billing = openBilling();
		ConnectivityManager cm = (ConnectivityManager) billing.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline to the billing screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		billing.findViewById(R.id.mBuyProButton).performClick();
		// While the message is shown, the dialog content is hidden; it must come back once the
		// message closes.
		assertEquals(View.INVISIBLE, billing.findViewById(R.id.dialog_content).getVisibility());

		Dialog message = ShadowDialog.getLatestDialog();
		assertEquals(billing.getString(R.string.net_required), text(message.getWindow().getDecorView(), R.id.mMessage));
		message.cancel(); // Back closes it as OK does
		// The content is shown again by work posted to the main looper, so the looper is idled
		// first.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, billing.findViewById(R.id.dialog_content).getVisibility());
	}

	@Test
	public void buyProOnlineEndsUnpaidAndTheDialogComesBack() {
		Activity billing = openBilling();
		billing.findViewById(R.id.mBuyProButton).performClick();
		ShadowLooper.idleMainLooper();
		// Online there is no network message; the purchase ends without payment, the screen stays
		// open with its content visible and the state stays free.
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, billing.findViewById(R.id.dialog_content).getVisibility());
		assertFalse(billing.isFinishing());
		assertFalse(PurchaseStateManager.INSTANCE.isPurchased());
	}

	@Test
	public void adSlotShowsBuyProBannerUntilTheUpgradeIsBought() {
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ViewGroup slot = (ViewGroup) home.findViewById(ch.garmevio.safesleep.R.id.mForAdMediation);
		// While not bought, the slot is visible and its first child is the buy-pro banner, whose
		// click opens the billing screen.
		assertEquals(View.VISIBLE, slot.getVisibility());
		View banner = slot.getChildAt(0);
		assertTrue(banner instanceof CustomBuyProView);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("Get the Pro features", text(banner, R.id.mTextTop));
		banner.findViewById(R.id.mCustomBuyPro).performClick();
		assertTrue(follow(home) instanceof PlayStoreBillingActivity);

		PurchaseStateManager.INSTANCE.writeState(PurchaseStateManager.STATE_PRO);
		// The slot is gone right after writeState, with no lifecycle step of the activity in
		// between.
		assertEquals(View.GONE, slot.getVisibility());
	}

	@Test
	public void adBannerBelongsToTheScreenThatShowsIt() {
		// A first home screen runs through its whole lifecycle and is destroyed; the ad view in
		// the second screen's slot must then use the second screen as its context, not the
		// destroyed one.
		Robolectric.buildActivity(HomeScreenActivity.class).setup().pause().stop().destroy();
		Activity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
		ViewGroup slot = (ViewGroup) home.findViewById(ch.garmevio.safesleep.R.id.mForAdMediation);
		View banner = slot.getChildAt(slot.getChildCount() - 1);
		assertTrue(banner instanceof com.google.android.gms.ads.AdView);
		assertSame(home, banner.getContext());
	}

	@Test
	public void interstitialIsPreparedButStaysUnloaded() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdInterstitialAds.INSTANCE.prepareInterstitial(activity);
		// Preparing starts a load at once; after the answer the interstitial is neither loading
		// nor loaded.
		assertTrue(AdInterstitialAds.INSTANCE.isLoading());
		ShadowLooper.idleMainLooper(); // the ad network answers: no fill
		assertFalse(AdInterstitialAds.INSTANCE.isLoading());
		assertFalse(AdInterstitialAds.INSTANCE.isLoaded());
	}

	@Test
	public void buyProCustomEventHandsOverABannerThatOpensTheProLink() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The banner request answers at once: onReceivedAd is the only call, and its argument is
		// the banner view.
		new SmtCustomBuyPro().requestBannerAd(listener(com.google.ads.mediation.customevent.CustomEventBannerListener.class),
				activity, "label", "", null, null, null);
		assertEquals(Arrays.asList("onReceivedAd"), mCalls);
		View banner = (View) mArgs.get(0);
		assertTrue(banner instanceof CustomBuyProView);

		banner.performClick();
		assertEquals("market://details?id=ch.garmevio.safesleep.pro",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// The click starts the pro link and reports it to the listener as a click, a presented
		// screen and the user leaving the app, in that order.
		assertEquals(Arrays.asList("onReceivedAd", "onClick", "onPresentScreen", "onLeaveApplication"), mCalls);
	}

	@Test
	@Config(application = ChinaStoreApp.class)
	public void buyProCustomEventFailsWhereTheStoreHidesBuyPro() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SmtCustomBuyPro().requestBannerAd(listener(com.google.ads.mediation.customevent.CustomEventBannerListener.class),
				activity, "label", "", null, null, null);
		// In the store build that hides the pro offer, the same request fails and no banner is
		// handed over.
		assertEquals(Arrays.asList("onFailedToReceiveAd"), mCalls);
	}

	@Test
	public void amazonCustomEventsFailOutsideTheAmazonStore() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AmazonCustomEventBanner amazon = new AmazonCustomEventBanner();
		amazon.requestBannerAd(listener(com.google.ads.mediation.customevent.CustomEventBannerListener.class),
				activity, "label", "amazon-key", null, null, null);
		amazon.requestInterstitialAd(listener(com.google.ads.mediation.customevent.CustomEventInterstitialListener.class),
				activity, "label", "amazon-key", null, null);
		new AmazonCustomEventGPS().requestBannerAd(activity,
				listener(com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener.class),
				"amazon-key", com.google.android.gms.ads.AdSize.BANNER, null, null);
		ShadowLooper.idleMainLooper();
		// Idling the main looper lets callbacks posted by the requests arrive before the lists are
		// read.
		assertEquals(Arrays.asList("onFailedToReceiveAd", "onFailedToReceiveAd", "onAdFailedToLoad"), mCalls);
		// The one recorded argument is the invalid-request code of the newer listener; the two
		// older failure calls bring no arguments.
		assertEquals(Arrays.asList((Object) com.google.android.gms.ads.AdRequest.ERROR_CODE_INVALID_REQUEST), mArgs);
	}

	/** The billing screen, opened by the about box's "Get the Pro features". */
	private static Activity openBilling() {
		// The about box opens on its feedback page, which holds the Get Pro button; the page's
		// context is the about box, from which follow opens the billing screen.
		View feedback = shownPage(openAboutBox()).getView();
		assertEquals("Get the Pro features", text(feedback, R.id.mGetPro));
		feedback.findViewById(R.id.mGetPro).performClick();
		Activity billing = follow((Activity) feedback.getContext());
		assertTrue(billing instanceof PlayStoreBillingActivity);
		return billing;
	}

	/** A mediation listener that records the calls it hears, as the ad network would get them. */
	private <T> T listener(Class<T> type) {
		// A dynamic proxy implements the listener interface; every method called on it is recorded
		// and returns null.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			mCalls.add(method.getName());
			// The proxy receives null instead of an empty array for methods without parameters.
			if (args != null)
				mArgs.addAll(Arrays.asList(args));
			return null;
		}));
	}
}
