package ch.garmevio.safesleep.screens.options;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.tools.SafeSleepTools.WeekDay;

import java.util.Set;
import java.util.TreeSet;

/**
 * Lets the user pick the record's weekdays with toggle buttons that write straight into the
 * record's day set.
 */
public class WeekdayPickerFragment extends Fragment {

	/** The calling activity */
	private BaseEntryOptionActivity mActivity;
	/** View of the entire fragment */
	private View mContainerView;
	/** LayoutInflater */
	private LayoutInflater mInflater;
	/** Reference to the days of the week */
    private ToggleButton[] mBtnWeekDay;
    /** Days selected in the record */
    private Set<Integer> mSelectedDays;
	
	// ---------------------------------------------------------------------------
	// Methods from super classes
	// ---------------------------------------------------------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseEntryOptionActivity)activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContainerView = inflater.inflate(R.layout.fragment_weekdays, container, false);
        return mContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs in onActivityCreated, not onCreateView, because it needs the activity's record.
		buildWeekdayButtonSet();
		setCheckedDays();
	}
	
	// ------------------------------------------------------------------------
	// Package-private methods
	// ------------------------------------------------------------------------
	
	/*
	 * Provide the possibility to manually check which day is touched regardless the starting component 
	 */
	void dispatchTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		int[] buttonLocation = new int[2];
		// Index 0 is never used; buttons live at 1 to 7, matching the day codes and the
		// weekday_short_N string names.
		for(int i = 1; i < 8; i++) {
			mBtnWeekDay[i].getLocationInWindow(buttonLocation);
			float topBoundary = buttonLocation[1];
			float leftBoundary = buttonLocation[0];
			float bottomBoundary = buttonLocation[1] + mBtnWeekDay[i].getHeight();
			float rightBoundary = buttonLocation[0] + mBtnWeekDay[i].getWidth();
			// Compares raw event x/y with window coordinates, so it assumes the event is in the
			// same coordinate space as the window.
			boolean isInside = (x >= leftBoundary && x <= rightBoundary) && 
					(y >= topBoundary && y <= bottomBoundary);
			
			boolean isPressed = mBtnWeekDay[i].isPressed();
			int action = event.getAction();
			if(isInside && !isPressed && action == MotionEvent.ACTION_MOVE) {
				mBtnWeekDay[i].setPressed(true);
			}
			if(isPressed && !isInside && action == MotionEvent.ACTION_MOVE) {
				mBtnWeekDay[i].setPressed(false);
				mBtnWeekDay[i].performClick();
			}
			// Releasing over a pressed button clears its pressed state and clicks it, so the last
			// button under the finger toggles too.
			if(isInside && action == MotionEvent.ACTION_UP) {
				mBtnWeekDay[i].setPressed(false);
				if(isPressed)
					mBtnWeekDay[i].performClick();
			}
		}
	}

	// ------------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------------
	
	/** Add days and listeners to the layout */
	private void buildWeekdayButtonSet() {
		// Size 8 so the day code can be used as the index directly.
		mBtnWeekDay = new ToggleButton[8];
		// A modifiable copy, changed by the listeners below and written back to the record (getDays
		// gives an unmodifiable empty set for a record without days).
		mSelectedDays = new TreeSet<Integer>(mActivity.mRecord.getDays());

		int[] dayIndexSequence;
		// Monday first (Sunday last) when the week starts on Monday, Sunday first otherwise.
		if(Tools.isFirstDayOfWeekMonday()) {
			dayIndexSequence = new int[] {WeekDay.MONDAY.getCode(), WeekDay.TUESDAY.getCode(), WeekDay.WEDNESDAY.getCode(),
				WeekDay.THURSDAY.getCode(), WeekDay.FRIDAY.getCode(), WeekDay.SATURDAY.getCode(), WeekDay.SUNDAY.getCode()};
		} else {
			dayIndexSequence = new int[] {WeekDay.SUNDAY.getCode(), WeekDay.MONDAY.getCode(), WeekDay.TUESDAY.getCode(),
				WeekDay.WEDNESDAY.getCode(), WeekDay.THURSDAY.getCode(), WeekDay.FRIDAY.getCode(), WeekDay.SATURDAY.getCode()};
		}
		
    	LinearLayout layoutDayPicker = (LinearLayout)mContainerView.findViewById(R.id.mLayoutDayPicker);
		//Create the layout params
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		
		//Get the days of the week as short strings
		for(int i = 1; i < 8; i++) {
			final int dayCode = i;
			// Expects string resources weekday_short_1 through weekday_short_7 indexed by day
			// code; a missing one makes getString fail.
			int resourceId = getResources().getIdentifier("weekday_short_"+i, "string", mActivity.getPackageName());
			String dayOfWeek = getResources().getString(resourceId);
			
			mBtnWeekDay[i] = (ToggleButton) mInflater.inflate(R.layout.day_toggle_button, null);
			mBtnWeekDay[i].setLayoutParams(params);
			mBtnWeekDay[i].setText(dayOfWeek);
			mBtnWeekDay[i].setTextOff(dayOfWeek);
			mBtnWeekDay[i].setTextOn(dayOfWeek);
			mBtnWeekDay[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						mSelectedDays.add(dayCode);
					} else {
						// dayCode is an Integer after boxing, so this removes the element rather than
						// the item at that position.
						mSelectedDays.remove(dayCode);
					}
					mActivity.mRecord.setDays(mSelectedDays);
				}
			});
		}	
		int day;
		for(int i = 0; i < 7; i++) {
			day = dayIndexSequence[i];
			// Only the display order changes; button indices and stored day codes stay the same.
			layoutDayPicker.addView(mBtnWeekDay[day]);
		}
	}
	
	/** Sets the toggle button that is checked according to mRecord */
	private void setCheckedDays() {
		for(int day : mSelectedDays) {
			// Checking fires the listener, which adds the day again, harmless for a set, and
			// writes the set back to the record.
			mBtnWeekDay[day].setChecked(true);
		}
	}
}
