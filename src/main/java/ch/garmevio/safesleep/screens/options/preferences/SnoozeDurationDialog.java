/*
 * Configures the shared seek-bar preference dialog for a snooze duration: each constructor loads
 * the snooze summary format and sets a range of 1 to 10.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.util.AttributeSet;

import ch.garmevio.safesleep.R;

public class SnoozeDurationDialog extends SeekBarDialog {

	public SnoozeDurationDialog(Context context) {
		super(context, null);
		mFormatString=context.getResources().getString(R.string.pref_summary_snooze);
		// mMax 9 with mIncrementer 1 maps progress 0 to 9 onto values 1 to 10; mValue 1 holds
		// until onSetInitialValue sets the stored value.
		mMax=9;
		mIncrementer=1;
		mValue=1;
	}

	public SnoozeDurationDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFormatString=context.getResources().getString(R.string.pref_summary_snooze);
		mMax=9;
		mIncrementer=1;
		mValue=1;
	}

	public SnoozeDurationDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFormatString=context.getResources().getString(R.string.pref_summary_snooze);
		mMax=9;
		mIncrementer=1;
		mValue=1;
	}

	public SnoozeDurationDialog(Context context, int iconId) {
		super(context, iconId);
		mFormatString=context.getResources().getString(R.string.pref_summary_snooze);
		mMax=9;
		mIncrementer=1;
		mValue=1;
	}

}
