package ch.garmevio.common.feedback;

/**
 * A frequently asked question.
 */
public class FaqEntry extends Entry
{
	/**
	 * Its bundle carries no known id, so createFromBundle rebuilds it as a FaqEntry.
	 */
	public FaqEntry(String question, String answer)
	{
		super(question, answer);
	}
}
