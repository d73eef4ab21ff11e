/*
 * The list screen for known issues, which routes another problem through the FAQ list when there
 * is one.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;

import ch.garmevio.common.R;

import java.util.ArrayList;
import java.util.List;

public class ProblemKnownListActivity extends ProblemListActivity
{
	@Override
	protected String getListTitle()
	{
		return getString(R.string.known_issues_title);
	}

	@Override
	protected List<Entry> getEntries()
	{
		List<Entry> out = new ArrayList<Entry>();
		out.addAll(getApp().getKnownIssueEntries());
		return out;
	}

	@Override
	protected void anotherProblem()
	{
		// With at least one FAQ entry, the user is sent to the FAQ list first; with none, straight
		// to the report screen.
		boolean anyFaqEntries = getApp().getFaqEntries().size() > 0;
		Intent intent = new Intent(this, anyFaqEntries ? ProblemFaqListActivity.class : ProblemReportActivity.class);
		startFeedbackActivity(intent);
	}
}
