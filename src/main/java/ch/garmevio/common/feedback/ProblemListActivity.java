/*
 * Subclasses supply the title, the entries and the action for an unlisted problem. onCreate keeps
 * the entries in mEntries and lists their questions in the same order, so a row's position is the
 * index of its entry. The entry's toBundle extras go to ProblemEntryActivity, which rebuilds the
 * entry from them.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions of some entries under a title; a tapped entry opens in ProblemEntryActivity,
 * and a button leads on for a problem that is not listed.
 */
public abstract class ProblemListActivity extends FeedbackActivity
{
	private TextView mListTitle;
	private ListView mEntriesList;
	private Button mAnotherProblem;
	/**
	 * Clicks read this same list the adapter was built from, so list positions and indexes stay in
	 * step.
	 */
	private List<Entry> mEntries;

	protected abstract String getListTitle();

	/**
	 * Called once per onCreate; the order of the returned list sets the row order.
	 */
	protected abstract List<Entry> getEntries();

	protected abstract void anotherProblem();

	protected GarmevioApp getApp()
	{
		return (GarmevioApp) getApplication();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.problem_list_activity);

		// The views must be found before the title, the list and the listeners are set on them.
		findViews();

		mListTitle.setText(getListTitle());

		mEntries = getEntries();
		List<String> questions = new ArrayList<String>();
		for (Entry entry : mEntries)
			questions.add(entry.question);
		mEntriesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, questions));

		setOnClickListeners();
	}

	private void findViews()
	{
		mListTitle = (TextView) findViewById(R.id.mListTitle);
		mEntriesList = (ListView) findViewById(R.id.mEntriesList);
		mAnotherProblem = (Button) findViewById(R.id.mAnotherProblem);
	}

	private void setOnClickListeners()
	{
		mEntriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ProblemListActivity.this, ProblemEntryActivity.class);
				// position indexes mEntries directly, since the list has no header rows.
				intent.putExtras(mEntries.get(position).toBundle());
				startFeedbackActivity(intent);
			}
		});
		mAnotherProblem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				anotherProblem();
			}
		});
	}
}
