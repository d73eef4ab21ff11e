package ch.garmevio.common.feedback;

import android.os.Bundle;

/**
 * A question with its answer, shown by the problem screens. A list screen passes an entry to
 * ProblemEntryActivity as intent extras (toBundle), which rebuilds it with createFromBundle.
 */
public abstract class Entry
{
	protected static final String EXTRA_QUESTION = "EntryQuestion";
	protected static final String EXTRA_ANSWER = "EntryAnswer";
	// Only known issues carry an id, so its presence tells the two kinds apart
	protected static final String EXTRA_KNOWN_ID = "EntryKnownId";

	public final String question;
	public final String answer;

	protected Entry(String question, String answer)
	{
		this.question = question;
		this.answer = answer;
	}

	public Bundle toBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_QUESTION, question);
		bundle.putString(EXTRA_ANSWER, answer);
		return bundle;
	}

	// A KnownEntry if the extras hold a known-issue id, a FaqEntry otherwise
	public static Entry createFromBundle(Bundle bundle)
	{
		// A missing question or answer key gives null, not an exception.
		String question = bundle.getString(EXTRA_QUESTION);
		String answer = bundle.getString(EXTRA_ANSWER);
		if (bundle.containsKey(EXTRA_KNOWN_ID))
			return new KnownEntry(question, answer, bundle.getString(EXTRA_KNOWN_ID));
		return new FaqEntry(question, answer);
	}
}
