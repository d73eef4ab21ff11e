/*
 * The list screen for FAQ entries; choosing another problem opens the problem report screen
 * directly.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import ch.garmevio.common.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemFaqListActivity extends ProblemListActivity
{
	@Override
	protected String getListTitle()
	{
		return getString(R.string.faq_title);
	}

	@Override
	protected List<Entry> getEntries()
	{
		List<Entry> out = new ArrayList<Entry>();
		out.addAll(getApp().getFaqEntries());
		return out;
	}

	@Override
	protected void anotherProblem()
	{
		Intent intent = new Intent(this, ProblemReportActivity.class);
		startFeedbackActivity(intent);
	}
}
