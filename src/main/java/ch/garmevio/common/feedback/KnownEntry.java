package ch.garmevio.common.feedback;

import android.os.Bundle;

/**
 * A known issue; its id is the key of the "waiting for fix" vote sent by FeedbackManager.
 */
public class KnownEntry extends Entry
{
	public final String id;

	public KnownEntry(String question, String answer, String id)
	{
		super(question, answer);
		this.id = id;
	}

	@Override
	public Bundle toBundle()
	{
		Bundle bundle = super.toBundle();
		// Even a null id puts the key, and the key alone makes createFromBundle rebuild a
		// KnownEntry.
		bundle.putString(EXTRA_KNOWN_ID, id);
		return bundle;
	}
}
