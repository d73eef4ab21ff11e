/*
 * Tests the feedback screens reached from the about box's problem button, plus how entries
 * round-trip through bundles. With the external-storage flag set, the button leads to the
 * known-issues list, where a "waiting for fix" vote sends one request to the bugcounter path and
 * is then marked uploaded in preferences. Without the flag, it leads to the report screen, which
 * steps through disclaimer, editor and agreement frames and ends with a mail chooser. The helpers
 * imported from AboutBoxTest open the box and follow started activities. Both flows expect the
 * last screen to finish with result code 10.
 */
package ch.garmevio.common;

import static ch.garmevio.common.AboutBoxTest.follow;
import static ch.garmevio.common.AboutBoxTest.openAboutBox;
import static ch.garmevio.common.AboutBoxTest.shownPage;
import static ch.garmevio.common.AboutBoxTest.text;
import static ch.garmevio.common.AboutBoxTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.Entry;
import ch.garmevio.common.feedback.FaqEntry;
import ch.garmevio.common.feedback.FeedbackManager;
import ch.garmevio.common.feedback.KnownEntry;
import ch.garmevio.common.feedback.ProblemEntryActivity;
import ch.garmevio.common.feedback.ProblemKnownListActivity;
import ch.garmevio.common.feedback.ProblemReportActivity;
import ch.garmevio.stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	/**
	 * Resource name of the widget question. The same string is the vote's preference key and the
	 * value of VoteKnownIssue in the request.
	 */
	private static final String WIDGET_ISSUE = "common_known_issue_widget_question";
	/**
	 * The result code the test expects the final feedback screen to set when it finishes.
	 */
	private static final int RESULT_CLOSE_FEEDBACK_STACK = 10;

	@Test
	public void waitingForFixVoteReachesBugcounterAndIsMarkedUploaded() throws Exception {
		// The server must be running before the vote is sent.
		VendorServer.start();
		// installed on the SD card, the app lists the widget issue as known
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		// Because the flag is set, the problem button leads to the known-issues list rather than
		// the report screen of the next test.
		Activity known = follow(problemButtonOfAboutBox());
		assertTrue(known instanceof ProblemKnownListActivity);
		assertEquals("Known issues", text(known.getWindow().getDecorView(), R.id.mListTitle));

		((ListView) known.findViewById(R.id.mEntriesList)).performItemClick(null, 0, 0);
		// Clicking list position 0 opens the entry screen for that issue.
		Activity entry = follow(known);
		assertTrue(entry instanceof ProblemEntryActivity);
		assertEquals(known.getString(R.string.common_known_issue_widget_question),
				text(entry.getWindow().getDecorView(), R.id.mQuestion));
		// For a known issue, the button for having found an answer is gone.
		assertEquals(View.GONE, entry.findViewById(R.id.mFoundMyAnswer).getVisibility());
		// Only requests counted from here on belong to this vote.
		int before = VendorServer.bugcounterRequests().size();
		entry.findViewById(R.id.mWaitingForFix).performClick();
		FeedbackManager.addReport((GarmevioApp) entry.getApplication(), WIDGET_ISSUE); // while the first is under way

		// The vote counts as uploaded once this preference holds true under the issue's key.
		SharedPreferences votes = entry.getSharedPreferences("FEEDBACK_KNOWN_ISSUES_UPLOADED", 0);
		waitFor(() -> votes.getBoolean(WIDGET_ISSUE, false));
		// A one-element array lets the lambda set the flag.
		boolean[] uploaded = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(() -> uploaded[0] = true); // after every upload
		waitFor(() -> uploaded[0]);
		// Exactly one request is expected, even though two reports were made for the same issue.
		assertEquals(before + 1, VendorServer.bugcounterRequests().size());
		String vote = VendorServer.bugcounterRequests().get(before);
		// The query starts with the voted issue and the app id. It carries the store and
		// OnExternalStorage=YES because of the flag set above, and it has no AppLink.
		assertTrue(vote, vote.startsWith("/bugcounter?VoteKnownIssue=" + WIDGET_ISSUE + "&AppID=ch.garmevio.safesleep.free&"));
		assertTrue(vote, vote.contains("&Store=Google+Play&") && vote.contains("&OnExternalStorage=YES") && !vote.contains("AppLink"));

		// the thanks message's OK closes the whole feedback stack
		Dialog thanks = ShadowDialog.getLatestDialog();
		assertEquals(known.getString(R.string.thanks_for_report), text(thanks.getWindow().getDecorView(), R.id.mMessage));
		((ViewGroup) ((ViewGroup) thanks.findViewById(R.id.mForButtons)).getChildAt(0)).getChildAt(0).performClick();
		// OK finishes the entry screen with the code that closes the stack.
		assertTrue(entry.isFinishing());
		assertEquals(RESULT_CLOSE_FEEDBACK_STACK, shadowOf(entry).getResultCode());
	}

	/**
	 * This test does not set the flag, so the problem button opens the report screen directly.
	 */
	@Test
	public void reportGoesDisclaimerEditorAgreementThenMailsSupport() {
		Activity report = follow(problemButtonOfAboutBox());
		assertTrue(report instanceof ProblemReportActivity);
		assertFrame(report, R.id.mFrameDisclaimer);

		report.findViewById(R.id.mWriteEmail).performClick();
		assertFrame(report, R.id.mFrameEditor);
		((EditText) report.findViewById(R.id.mReportEditor)).setText("The alarm stays silent");
		report.findViewById(R.id.mEditorContinue).performClick();
		assertFrame(report, R.id.mFrameAgreement);
		View agreementContinue = report.findViewById(R.id.mAgreementContinue);
		// Continue stays disabled until the agreement box is checked.
		assertFalse(agreementContinue.isEnabled());
		((CheckBox) report.findViewById(R.id.mAgree)).setChecked(true);
		assertTrue(agreementContinue.isEnabled());

		agreementContinue.performClick();
		// The chooser wraps a send intent. Its subject carries platform, language and app, and its
		// body is the typed text, a blank line, then app lines.
		Intent chooser = shadowOf(report).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@vendor.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("[Android,EN,safesleep] Problem report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith("The alarm stays silent\n\nAppID: ch.garmevio.safesleep.free\n"));
		assertTrue(body, body.contains("\nAppVersion: 1.0\nStore: Google Play\n"));
		// Sending the mail also finishes the report screen with the close-stack code.
		assertTrue(report.isFinishing());
		assertEquals(RESULT_CLOSE_FEEDBACK_STACK, shadowOf(report).getResultCode());
	}

	@Test
	public void entryExtrasRebuildTheirKind() {
		// createFromBundle rebuilds the concrete subclass from the bundle, so a KnownEntry keeps
		// its id as well as its question and answer.
		Entry faq = Entry.createFromBundle(new FaqEntry("Q", "A").toBundle());
		assertTrue(faq instanceof FaqEntry);
		assertEquals("Q", faq.question);
		assertEquals("A", faq.answer);
		Entry known = Entry.createFromBundle(new KnownEntry("Q", "A", "id7").toBundle());
		assertEquals("id7", ((KnownEntry) known).id);
	}

	/** The about box's feedback page, after a tap on its problem button. */
	private static Activity problemButtonOfAboutBox() {
		// The box is returned rather than the new screen, so callers pass it to follow to reach
		// the activity the tap started.
		Activity box = openAboutBox();
		shownPage(box).getView().findViewById(R.id.mProblemButton).performClick();
		return box;
	}

	private static void assertFrame(Activity report, int shown) {
		// Exactly one of the three frames is VISIBLE. The other two must be GONE, not merely
		// INVISIBLE.
		for (int frame : new int[] { R.id.mFrameDisclaimer, R.id.mFrameEditor, R.id.mFrameAgreement })
			assertEquals(frame == shown ? View.VISIBLE : View.GONE, report.findViewById(frame).getVisibility());
	}
}
