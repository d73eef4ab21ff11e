/*
 * Holds a ringtone preference's chosen URI in a field: onSetInitialValue seeds it from a string
 * default, onRestoreRingtone hands it to the picker, and onSaveRingtone updates it and passes it
 * to the change listener as a string. An optional icon, given by resource id, is shown in the row
 * through the icon layout. setSelectedRingtoneTitle uses the current URI to put that ringtone's
 * title in the summary.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.RingtonePreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import ch.garmevio.safesleep.R;

public class RingtonePickerDialog extends RingtonePreference {

	/**
	 * Current ringtone; null stands for silent or for no value set yet.
	 */
	private Uri mRingtoneUri;

	/********************************************************************************************
	 * Icon
	 ********************************************************************************************/
	private Drawable mIcon = null;

	public RingtonePickerDialog(Context context) {
		super(context);
	}

	public RingtonePickerDialog(Context context, int resId) {
		super(context);
		// The icon layout supplies the R.id.icon view that onBindView fills with mIcon.
		setLayoutResource(R.layout.preference_icon);
		mIcon = context.getResources().getDrawable(resId);
	}

	public RingtonePickerDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RingtonePickerDialog(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		if( imageView != null && mIcon != null ) {
			imageView.setImageDrawable(mIcon);
		}
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// A default that is not a String, such as none at all, leaves the URI as it was, null at
		// first.
		if( defaultValue instanceof String )
			mRingtoneUri = Uri.parse((String)defaultValue);
		super.onSetInitialValue(restoreValue, defaultValue);
	}

	@Override
	protected Uri onRestoreRingtone() {
		return mRingtoneUri;
	}

	@Override
	protected void onSaveRingtone(Uri ringtoneUri) {
		mRingtoneUri = ringtoneUri;
		// The silent choice gives a null URI, saved as an empty string.
		callChangeListener(mRingtoneUri == null ? "" : mRingtoneUri.toString());
	}

	public void setSelectedRingtoneTitle() {
		// The silent choice, with no URI, has no ringtone and so no title.
		Ringtone r = RingtoneManager.getRingtone(getContext(), mRingtoneUri);
		setSummary(r == null ? null : r.getTitle(getContext()));
	}

}
