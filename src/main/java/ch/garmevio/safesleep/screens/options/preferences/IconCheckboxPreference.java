/*
 * Shows a checkbox preference in the preference_icon layout with a fixed icon. The constructor
 * loads the drawable once from the given resource id, and each bind of the row view puts it into
 * the layout's icon view.
 */
package ch.garmevio.safesleep.screens.options.preferences;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.CheckBoxPreference;
import android.view.View;
import android.widget.ImageView;

import ch.garmevio.safesleep.R;

/**
 * CheckBoxPreference shown in the preference_icon layout with the icon given to its constructor.
 */
public class IconCheckboxPreference extends CheckBoxPreference {

	private Drawable mIcon;

	public IconCheckboxPreference(Context context, int iconResId) {
		super(context);
		setLayoutResource(R.layout.preference_icon);
		mIcon = context.getResources().getDrawable(iconResId);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		// A layout without an icon view, or a missing drawable, leaves the row without an icon
		// instead of failing.
		if( imageView != null && mIcon != null ) {
			imageView.setImageDrawable(mIcon);
		}
	}
}
