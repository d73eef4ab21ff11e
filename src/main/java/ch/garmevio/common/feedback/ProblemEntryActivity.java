/*
 * Shows one problem entry, with its question and answer, read from the intent extras, along with
 * buttons that depend on the entry type. A FAQ entry offers going back or reporting another
 * problem. A known issue offers going back or voting that the user is waiting for its fix; voting
 * records the vote, thanks the user and closes the whole feedback chain.
 */
package ch.garmevio.common.feedback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;

public class ProblemEntryActivity extends FeedbackActivity
{
	private TextView mQuestion;
	private TextView mAnswer;
	private Entry mEntry;
	private String mKnownId;
	private Button mWaitingForFix;
	private Button mBack;
	private Button mAnotherProblem;
	private Button mFoundMyAnswer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_entry_activity);

		findViews();
		setOnClickListeners();

		mEntry = Entry.createFromBundle(getIntent().getExtras());
		mQuestion.setText(mEntry.question);
		mAnswer.setText(mEntry.answer);
		// The two type checks are independent; an entry of neither type keeps the layout's default
		// button visibility and leaves mKnownId null.
		if (mEntry instanceof FaqEntry) {
			mKnownId = null;
			mWaitingForFix.setVisibility(View.GONE);
			mBack.setVisibility(View.GONE);
			mAnotherProblem.setVisibility(View.VISIBLE);
			mFoundMyAnswer.setVisibility(View.VISIBLE);
		}
		if (mEntry instanceof KnownEntry) {
			// Only known issues carry an id, and it is what the waiting-for-fix vote sends.
			mKnownId = ((KnownEntry) mEntry).id;
			mWaitingForFix.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.VISIBLE);
			mAnotherProblem.setVisibility(View.GONE);
			mFoundMyAnswer.setVisibility(View.GONE);
		}
	}

	private void findViews()
	{
		mQuestion = (TextView) findViewById(R.id.mQuestion);
		mAnswer = (TextView) findViewById(R.id.mAnswer);
		mWaitingForFix = (Button) findViewById(R.id.mWaitingForFix);
		mBack = (Button) findViewById(R.id.mBack);
		mAnotherProblem = (Button) findViewById(R.id.mAnotherProblem);
		mFoundMyAnswer = (Button) findViewById(R.id.mFoundMyAnswer);
	}

	private void setOnClickListeners()
	{
		OnBackListener backListener = new OnBackListener();
		mWaitingForFix.setOnClickListener(new OnWaitingForFixListener());
		mBack.setOnClickListener(backListener);
		mAnotherProblem.setOnClickListener(new OnAnotherProblemListener());
		// Found my answer behaves like Back: it finishes only this screen.
		mFoundMyAnswer.setOnClickListener(backListener);
	}

	private class OnAnotherProblemListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(ProblemEntryActivity.this, ProblemReportActivity.class);
			// Started for a result so that a close-chain result from the report screen also
			// finishes this screen.
			startFeedbackActivity(intent);
		}
	}

	private class OnWaitingForFixListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// The vote is recorded and uploads are started before the dialog shows, so the upload
			// does not depend on how the dialog is closed.
			FeedbackManager.addReport((GarmevioApp)getApplication(), mKnownId);
			new GarmevioAlertDialog.Builder(ProblemEntryActivity.this).setMessage(R.string.thanks_for_report)
					.addButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							// OK and cancel both end the entire feedback chain, not just this
							// screen.
							finishFeedbackStack();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finishFeedbackStack();
						}
					}).create().show();
		}
	}

	private class OnBackListener implements View.OnClickListener	{
		@Override
		public void onClick(View view)
		{
			finish();
		}
	}

}
