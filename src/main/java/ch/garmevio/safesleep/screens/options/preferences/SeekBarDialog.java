/*
 * Base dialog preference for picking an integer with a seek bar. The value is mIncrementer plus
 * the bar's progress, and a text view shows it through mFormatString. Subclasses call super and
 * then set the format, range and offset in their constructors. Binding the dialog remembers the
 * value; each slider move updates mValue and the label; OK reports mValue to the change listener,
 * and Cancel or Back restores the remembered value.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import ch.garmevio.common.dialogs.GarmevioDialogPreference;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.tools.SafeSleepTools;

public class SeekBarDialog extends GarmevioDialogPreference implements SeekBar.OnSeekBarChangeListener {

	protected SeekBar mSeekBar;
	protected TextView mTextView;

	protected String mFormatString;
	/**
	 * Highest progress, not highest value: the top value is mMax plus mIncrementer.
	 */
	protected int mMax;
	/**
	 * Offset added to progress, so with 1, progress 0 means 1. The icon and single-argument
	 * constructors set it to 0, and the others leave the int default of 0.
	 */
	protected int mIncrementer;
	protected int mValue;
	/** The value the dialog opened with: Cancel and Back go back to it. */
	private int mOpenedValue;

	/********************************************************************************************
	 * Icon
	 ********************************************************************************************/
	private Drawable mIcon = null;

		public SeekBarDialog(Context context, int resId) {
			super(context);
			setLayoutResource(R.layout.preference_icon);
			mIcon = context.getResources().getDrawable(resId);
			mIncrementer = 0;
		}

		public SeekBarDialog(Context context, AttributeSet attrs) {
			super(context,attrs);
		}

		public SeekBarDialog(Context context, AttributeSet attrs, int defStyle) {
			super(context,attrs,defStyle);
		}

		public SeekBarDialog(Context context) {
			super(context,null);
			mIncrementer = 0;
		}

		@Override
		protected void onBindView(View view) {
			super.onBindView(view);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);
			if( imageView != null && mIcon != null ) {
				imageView.setImageDrawable(mIcon);
			}
		}

		/********************************************************************************************
		 * Class body
		 ********************************************************************************************/

		@Override
		protected void onBindDialogView(View view) {
			mOpenedValue = mValue;
			mTextView = (TextView)view.findViewById(R.id.mTextView);
			mTextView.setText( SafeSleepTools.formatStringResource(mFormatString,String.valueOf(mValue)) );

			mSeekBar = (SeekBar) view.findViewById(R.id.mSeekBar);
			mSeekBar.setMax(mMax);
			// Progress is the value minus the offset: value 3 with offset 1 sets progress 2.
			mSeekBar.setProgress(mValue - mIncrementer);
			// The listener is attached after setProgress, so placing the start position does not
			// call onProgressChanged.
			mSeekBar.setOnSeekBarChangeListener(this);

			super.onBindDialogView(view);
		}

		@Override
		public void onSetInitialValue(boolean restore, Object defaultValue) {

			// The default is cast to Integer and unboxed, so a null or non-integer default throws
			// here.
			mValue = (Integer)defaultValue;
			super.onSetInitialValue(restore,defaultValue);
		}

		@Override
		protected void onDialogClosed(boolean positiveResult) {
			// Only OK reports the value; Cancel and Back keep the one the dialog opened with.
			if (positiveResult) {
				callChangeListener(mValue);
			} else {
				mValue = mOpenedValue;
			}
			super.onDialogClosed(positiveResult);
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Offset 1 and progress 4 give 5.
			mValue = mIncrementer + progress;
			mTextView.setText( SafeSleepTools.formatStringResource(mFormatString,String.valueOf(mValue)) );
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) { }

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) { }

}
