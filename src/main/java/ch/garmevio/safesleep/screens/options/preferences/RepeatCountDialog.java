/*
 * Configures the shared seek-bar preference dialog to pick a repeat count: each constructor loads
 * the repeat summary format and sets a range of 1 to 5.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.util.AttributeSet;

import ch.garmevio.safesleep.R;

public class RepeatCountDialog extends SeekBarDialog {

	public RepeatCountDialog(Context context) {
		super(context, null);
		mFormatString=context.getResources().getString(R.string.pref_summary_repeat);
		// With mIncrementer 1, seek-bar progress 0 to 4 maps to values 1 to 5; mValue 1 holds
		// until onSetInitialValue sets the stored value.
		mMax=4;
		mIncrementer=1;
		mValue=1;
	}

	public RepeatCountDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFormatString=context.getResources().getString(R.string.pref_summary_repeat);
		mMax=4;
		mIncrementer=1;
		mValue=1;
	}

	public RepeatCountDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mFormatString=context.getResources().getString(R.string.pref_summary_repeat);
		mMax=4;
		mIncrementer=1;
		mValue=1;
	}

	public RepeatCountDialog(Context context, int iconId) {
		super(context, iconId);
		mFormatString=context.getResources().getString(R.string.pref_summary_repeat);
		mMax=4;
		mIncrementer=1;
		mValue=1;
	}

}
