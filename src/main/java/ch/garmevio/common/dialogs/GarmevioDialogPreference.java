package ch.garmevio.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import ch.garmevio.common.R;

/**
 * Preference that shows its dialog view inside a GarmevioAlertDialog with Cancel at index 0 and
 * OK at index 1.
 */
public abstract class GarmevioDialogPreference extends DialogPreference implements DialogInterface.OnClickListener
{
	/**
	 * These values match the order of the addButton calls in showDialog.
	 */
	private static final int BUTTON_CANCEL = 0;
	private static final int BUTTON_OK = 1;

	private Dialog myDialog;
	/**
	 * Set to Cancel on each showing, so closing the dialog without pressing a button (back key,
	 * touch outside) is reported as not positive.
	 */
	private int mWhichClicked = BUTTON_CANCEL;

	public GarmevioDialogPreference(Context context)
	{
		super(context);
	}

	public GarmevioDialogPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public GarmevioDialogPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected void showDialog(Bundle state)
	{
		Context context = getContext();
		mWhichClicked = BUTTON_CANCEL;

		GarmevioAlertDialog.Builder builder = new GarmevioAlertDialog.Builder(context).setTitle(getDialogTitle(), false)
											.addButton(R.string.cancel, this)
											.addButton(R.string.ok, this);

		// DialogPreference's own onCreateDialogView needs the builder that its showDialog makes,
		// so the dialog layout is inflated and bound here.
		View contentView = getDialogLayoutResource() != 0
				? LayoutInflater.from(context).inflate(getDialogLayoutResource(), null) : null;
		if (contentView != null) {
			onBindDialogView(contentView);
			builder.setView(contentView);
		}

		Dialog dialog = myDialog = builder.create();
		if (state != null)
			dialog.onRestoreInstanceState(state);
		// Every way of closing ends in onDismiss, so onDialogClosed is called exactly once per
		// close.
		dialog.setOnDismissListener(this);

		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		mWhichClicked = which;
		// The dialog also dismisses itself after a button click; dismissing a dialog that is
		// already closed has no effect.
		myDialog.dismiss();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		onDialogClosed(mWhichClicked == BUTTON_OK);
	}

}
