/*
 * Base for the feedback screens: it hides the title bar, goes fullscreen on small screens, and
 * lets a screen close the whole chain of feedback activities it was started from.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.tools.Tools;

public abstract class FeedbackActivity extends SMTBaseActivity
{
	protected static final int RESULT_CLOSE_FEEDBACK_STACK = 10;
	protected static final int CODE_NEW_FEEDBACK_ACTIVITY = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Subclasses call setContentView after super.onCreate, so this request still comes before
		// any content is set, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Tools.isScreenSmall()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	protected void startFeedbackActivity(Intent intent)
	{
		startActivityForResult(intent, CODE_NEW_FEEDBACK_ACTIVITY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Passing the close result on before finishing makes it cascade: a report screen started
		// from a list closes with this code, the list then closes with it too, and so on down the
		// chain.
		if (requestCode == CODE_NEW_FEEDBACK_ACTIVITY && resultCode == RESULT_CLOSE_FEEDBACK_STACK) {
			setResult(RESULT_CLOSE_FEEDBACK_STACK);
			finish();
		}
	}

	protected void finishFeedbackStack()
	{
		setResult(RESULT_CLOSE_FEEDBACK_STACK);
		finish();
	}

}
