/*
 * Tests the share screen opened by the about box's like button. The package manager is seeded to
 * decide which apps the device has. Each share button is expected to open a chooser titled "Please
 * select an app" that wraps the intent for its service, carrying the app name and the share link.
 * When the Facebook app is missing, a feed dialog posts instead, and its buttons end in a shared
 * or cancelled toast.
 */
package ch.garmevio.common;

import static ch.garmevio.common.AboutBoxTest.follow;
import static ch.garmevio.common.AboutBoxTest.openAboutBox;
import static ch.garmevio.common.AboutBoxTest.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ch.garmevio.common.feedback.ShareActivity;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The share texts are expected to end with this link followed by a space and a newline.
	 */
	private static final String SHARE_LINK = "http://i.shortlinks.example/asleepmail";

	@Test
	public void eachButtonStartsItsIntent() {
		// a device with the Play Store and a Twitter app
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage("com.android.vending");
		// Registered for a plain-text send intent, so a lookup for such intents finds this Twitter
		// composer.
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.android.Composer";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);
		Activity share = openShare();

		// Its label names Google Play, and a click opens the market details page for the app's own
		// id.
		Button review = (Button) share.findViewById(R.id.mLeaveReviewOnMarket);
		assertEquals("Leave a review on Google Play", review.getText().toString());
		review.performClick();
		assertEquals(Uri.parse("market://details?id=ch.garmevio.safesleep.free"),
				shadowOf(share).getNextStartedActivity().getData());

		// The generic share is a plain-text send with a fixed subject and the full share text.
		Intent generic = chosen(share, R.id.mShareGeneric);
		assertEquals(Intent.ACTION_SEND, generic.getAction());
		assertEquals("text/plain", generic.getType());
		assertEquals("A useful Android app", generic.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I like this app, have a look:\nSafeSleep Free\n" + SHARE_LINK + " \n",
				generic.getStringExtra(Intent.EXTRA_TEXT));

		// Mail goes through SENDTO with a mailto URI and the same text as the generic share.
		Intent mail = chosen(share, R.id.mShareEmail);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals(generic.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT));

		// The tweet is addressed to the Twitter package and uses a shorter text.
		Intent tweet = ((Intent) chosen(share, R.id.mShareTwitter).getParcelableExtra(Intent.EXTRA_INTENT));
		assertEquals("com.twitter.android", tweet.getPackage());
		assertEquals("I use SafeSleep Free on my Android phone: " + SHARE_LINK + " \n",
				tweet.getStringExtra(Intent.EXTRA_TEXT));

		// Google+ is not installed, but the Play Store is: the button offers Google+ there
		Intent googlePlus = chosen(share, R.id.mShareGooglePlus);
		assertEquals(Uri.parse("market://details?id=com.google.android.apps.plus"), googlePlus.getData());
	}

	@Test
	public void facebookWithoutItsAppPostsThroughTheFeedDialog() {
		// No Facebook app is registered here, so the button opens an alert dialog whose message
		// ends with the feed link.
		Activity share = openShare();
		share.findViewById(R.id.mShareFacebook).performClick();
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(feed).getMessage().toString()
				.endsWith("\nhttp://www.applinks.example/fb/links/aledflashmail/asleepmail"));
		feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper(); // the dialog hands its button click on through its handler
		assertEquals(share.getString(R.string.facebook_share_shared), ShadowToast.getTextOfLatestToast());

		// A second tap opens a new dialog, and its negative button leads to the cancel toast.
		share.findViewById(R.id.mShareFacebook).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(share.getString(R.string.facebook_share_cancel), ShadowToast.getTextOfLatestToast());
	}

	/** The share screen, opened by the about box's "I like this app". */
	private static Activity openShare() {
		Activity box = openAboutBox();
		shownPage(box).getView().findViewById(R.id.mLikeButton).performClick();
		Activity share = follow(box);
		assertTrue(share instanceof ShareActivity);
		return share;
	}

	/** Taps the button and returns the intent of the chooser it opens. */
	private static Intent chosen(Activity share, int button) {
		// Every chooser is expected to have the same title. The intent it wraps is what each
		// button decides.
		share.findViewById(button).performClick();
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Please select an app", chooser.getStringExtra(Intent.EXTRA_TITLE));
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}
}
