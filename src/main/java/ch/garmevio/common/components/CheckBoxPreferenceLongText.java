/*
 * Checkbox preference that, after the framework builds its row, finds the standard title TextView
 * and turns off single-line mode so long titles wrap.
 */
package ch.garmevio.common.components;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Check box preference whose title may span multiple lines.
 */
public class CheckBoxPreferenceLongText extends CheckBoxPreference {

	public CheckBoxPreferenceLongText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CheckBoxPreferenceLongText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckBoxPreferenceLongText(Context context) {
		super(context);
	}



	@Override
	 protected View onCreateView(ViewGroup parent) {
	    View view = super.onCreateView(parent);  
	    // Any failure, such as a title that is not a TextView, is ignored and the view is returned
	    // unchanged.
	    try {
	    	TextView title = (TextView) view.findViewById(android.R.id.title);
	    	if (title!=null)
	    		title.setSingleLine(false);
	    } catch (Exception ex){
	    	
	    }
	    return view;
	 }
	
}
