package ch.garmevio.safesleep.screens.options;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.safesleep.R;

import java.util.Calendar;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeFieldType;
import org.joda.time.MutableDateTime;

/**
 * Shows the start and end times of the record held by BaseEntryOptionActivity and edits them
 * through a wheel dialog in 12 or 24 hour form.
 */
public class TimePanelFragment extends Fragment implements View.OnClickListener {

	enum TimeType {
		START, END
	}

	// ---------------------------------------------------------------------------
	// Member variables
	// ---------------------------------------------------------------------------

	/** The calling activity */
	private BaseEntryOptionActivity mActivity;
	/** View of the entire fragment */
	private View mContainerView;
	/** LayoutInflater */
	private LayoutInflater mInflater;
	/** Views in the Time panel */
	private LinearLayout mLayoutTimePanelStart12;
	private LinearLayout mLayoutTimePanelStart24;
	private LinearLayout mLayoutTimePanelEnd12;
	private LinearLayout mLayoutTimePanelEnd24;
	/** References to the Time Panel start & end time TextViews */	
	private TextView mTxtTimeStart;
	private TextView mTxtTimeEnd;
	/** Time Format */
	private boolean is24HourFormat;
		
	// ---------------------------------------------------------------------------
	// Methods from super classes
	// ---------------------------------------------------------------------------

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseEntryOptionActivity)activity;
		// The format is read once at attach, so a change in the system setting takes effect only
		// when the fragment is attached again.
		is24HourFormat = Tools.is24HourFormat();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		mContainerView = inflater.inflate(R.layout.fragment_time_panel, container, false);
        findViews();
        bindListeners();
        setCorrectTimePanelFormat();
        return mContainerView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The start panels are clickable only while airplane mode is enabled in the record.
		enableStartTime(mActivity.mRecord.isAirplaneModeEnabled());
		setTime(TimeType.START);
		setTime(TimeType.END);
	}
	
	// ------------------------------------------------------------------------
	// Listeners
	// ------------------------------------------------------------------------

	@Override
	public void onClick(View v) {
		int id = v.getId();
        // The 12h and 24h panels open the same dialog, and only one pair is visible at a time.
        if(id == R.id.mLayoutTimePanelStart24 || id == R.id.mLayoutTimePanelStart12)
        	new TimePickerDialog(TimeType.START).show();
        if(id == R.id.mLayoutTimePanelEnd24 || id == R.id.mLayoutTimePanelEnd12)
        	new TimePickerDialog(TimeType.END).show();		
	}
	
	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------
	
    /** Enables or disables the start time panels */
    public void enableStartTime(boolean enable) {
    	mLayoutTimePanelStart24.setEnabled(enable);
    	mLayoutTimePanelStart12.setEnabled(enable);
    }

	// ------------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------------
    
	/** Obtains references to views on the fragment */
	private void findViews() {
    	mLayoutTimePanelStart12 = (LinearLayout)mContainerView.findViewById(R.id.mLayoutTimePanelStart12);
    	mLayoutTimePanelStart24 = (LinearLayout)mContainerView.findViewById(R.id.mLayoutTimePanelStart24);
    	mLayoutTimePanelEnd12 = (LinearLayout)mContainerView.findViewById(R.id.mLayoutTimePanelEnd12);
    	mLayoutTimePanelEnd24 = (LinearLayout)mContainerView.findViewById(R.id.mLayoutTimePanelEnd24);
    	// Only the text views for the active format are kept, so setTime writes to the visible
    	// panel.
    	if(is24HourFormat) {
    		mTxtTimeStart = (TextView)mContainerView.findViewById(R.id.mTxtTimeStart24);
        	mTxtTimeEnd = (TextView)mContainerView.findViewById(R.id.mTxtTimeEnd24);
    	} else {
        	mTxtTimeStart = (TextView)mContainerView.findViewById(R.id.mTxtTimeStart12);
        	mTxtTimeEnd = (TextView)mContainerView.findViewById(R.id.mTxtTimeEnd12);	
    	}
    }

	/** Initializes listeners */
    private void bindListeners() {
    	mLayoutTimePanelStart12.setOnClickListener(this);
        mLayoutTimePanelStart24.setOnClickListener(this);
        mLayoutTimePanelEnd12.setOnClickListener(this);
        mLayoutTimePanelEnd24.setOnClickListener(this);
    }
    
    /** Hides a time button for 12h or 24h depending on the user's preference */
    private void setCorrectTimePanelFormat() {
    	if(is24HourFormat) {
    		mLayoutTimePanelStart12.setVisibility(View.GONE);
    		mLayoutTimePanelEnd12.setVisibility(View.GONE);
    		mLayoutTimePanelStart24.setVisibility(View.VISIBLE);
    		mLayoutTimePanelEnd24.setVisibility(View.VISIBLE);
    	} else {
    		mLayoutTimePanelStart24.setVisibility(View.GONE);
    		mLayoutTimePanelEnd24.setVisibility(View.GONE);
    		mLayoutTimePanelStart12.setVisibility(View.VISIBLE);
    		mLayoutTimePanelEnd12.setVisibility(View.VISIBLE);
    	}
	}
	
	/** Fills in the TimePanel times */
	private void setTime(TimeType timeType) {
		
		String timeFormatPattern;
		if(is24HourFormat)
			timeFormatPattern = "HH:mm";
		else
			timeFormatPattern = "h:mm a";
		
		// Joda's toString pattern gives, for 21:05, "21:05" in 24h form or "9:05 PM" in 12h form.
		if(timeType == TimeType.START)
			mTxtTimeStart.setText(mActivity.mRecord.getStartTime().toString(timeFormatPattern));
		else
			mTxtTimeEnd.setText(mActivity.mRecord.getEndTime().toString(timeFormatPattern));
		
		// let the activity reset its time values
		mActivity.resetTimeValues();
	}
	
	// ------------------------------------------------------------------------
	// Internal class
	// ------------------------------------------------------------------------
	
	/** TimePicker Dialog */
    class TimePickerDialog {
    	
    	// --------------------------------------------------------------------
    	// Member variables
    	// --------------------------------------------------------------------
        
    	/** Time that the dialog is editing */
        private TimeType mTimeType;
        /** The contents of the dialog */
    	private View mDialogContentView;
        /** References to the wheel views */
        private WheelView mWheelHours;
        private WheelView mWheelMinutes;
        /** Reference to the AM/PM button */
        private Button mBtnMeridian;
        /** The actual dialog */
        private GarmevioAlertDialog mDialog;
        /** AM/PM captions */
        private final String[] mAmPm = new String[] { "AM", "PM" };
        /** 0 is AM, symbolized by "AM" and 1 is PM, symbolized by "PM" */
        private int mMeridian = 0;
        
        
        // --------------------------------------------------------------------
    	// Constructor
    	// --------------------------------------------------------------------
        
        /** Sole constructor */
        public TimePickerDialog(TimeType timeType) {
        	// Order matters: setInitialValues needs the wheels and the meridian button built by
        	// buildContentView.
        	mTimeType = timeType;
        	buildContentView();
    		setInitialValues();
    		createDialog();
        }
        
        // --------------------------------------------------------------------
    	// Public methods
    	// --------------------------------------------------------------------
        
        public void show() {
        	mDialog.show();
        }
        
        // --------------------------------------------------------------------
    	// Private methods
    	// --------------------------------------------------------------------
        
        /** Inflate the view inside the TimePicker dialog & set the wheel params */
        private void buildContentView() {
        	mDialogContentView = mInflater.inflate(R.layout.dialog_time_picker, null);

            // Obtain references to views in the AlertDialog 
            mWheelHours = (WheelView)mDialogContentView.findViewById(R.id.mWheelHours);
            mWheelMinutes = (WheelView)mDialogContentView.findViewById(R.id.mWheelMinutes);
            
    		setWheelViewParams();
    		
    		// 12h time format
        	if(!is24HourFormat)
        		addMeridianButton();
    	}

        /** Initializes properties of the wheels that change the hour value, as well as that of the minutes */
    	private void setWheelViewParams() {    	
    		//24hr time
    		if(is24HourFormat)
    			mWheelHours.setViewAdapter(new NumericWheelAdapter(mActivity, 0, 23, "%02d"));
    		else {//12hr time
    			// In 12h mode wheel item i stands for hour i+1, so item 0 shows 1 and item 11
    			// shows 12.
    			mWheelHours.setViewAdapter(new NumericWheelAdapter(mActivity, 1, 12, "%d"));
    		}
    		mWheelHours.setCyclic(true);
    		mWheelMinutes.setViewAdapter(new NumericWheelAdapter(mActivity, 0, 59, "%02d"));
    		mWheelMinutes.setCyclic(true);
    	}
		
    	/** Reads the AM/PM and the WheelView values to set the target TimePanel time */
    	private DateTime getHalfDayDateTime() {
			// convert in 0-11 format	    	
			return new DateTime().withField(DateTimeFieldType.hourOfHalfday(), 
			        (mWheelHours.getCurrentItem() == 11? 0 : mWheelHours.getCurrentItem() + 1)).
			        withField(DateTimeFieldType.halfdayOfDay(), mMeridian);
    	}
    	
    	/** Adds meridian button */
        private void addMeridianButton() {
        	Resources res = mActivity.getResources();
        	DisplayMetrics dm = res.getDisplayMetrics();
        	LinearLayout lLayout = (LinearLayout)mDialogContentView.findViewById(R.id.mLayoutTimePicker);
        	// Adds 10dp padding on every side to make room for the extra button in 12h mode.
        	lLayout.setPadding(
        			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm),
        			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm),
        			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm), 
        			(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm));
        	
        	mBtnMeridian = (Button) mInflater.inflate(R.layout.meridian_button, null);
			int height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, dm);
			int width = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, dm);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm);
			params.gravity = Gravity.CENTER_VERTICAL;
			mBtnMeridian.setLayoutParams(params);
		
			mBtnMeridian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles between 0 and 1, which also indexes mAmPm for the caption.
					if(mMeridian == 0) {
						mMeridian = 1;
					} else {
						mMeridian = 0;
					}
					mBtnMeridian.setText(mAmPm[mMeridian]);
				}
			});
			
			// Index 2 puts the button after the existing children at positions 0 and 1 of the
			// picker layout.
			lLayout.addView(mBtnMeridian, 2);
        }
    	
        /** Creates Dialog and initializes Dismiss Listener */
        private void createDialog() {
        	int dialogTitleResId;
        	if(mTimeType == TimeType.START)
        		dialogTitleResId = R.string.pref_dlg_start_time;
        	else
        		dialogTitleResId = R.string.pref_dlg_end_time;
        	// set view and title
        	mDialog = new GarmevioAlertDialog.Builder(mActivity)
                .setTitle(dialogTitleResId, true)
                .setView(mDialogContentView)
                .setCanceledOnTouchOutside(true)
                .create();
        	// set dismiss action
        	mDialog.setOnDismissListener(mDismissListener);
        }
        
        /** Sets the initial values for the wheels */
        private void setInitialValues() {
        	DateTime dt;
    		if(mTimeType == TimeType.START) {
    			dt = mActivity.mRecord.getStartTime();
    		} else {
    			dt = mActivity.mRecord.getEndTime();
    		}
    		
        	mWheelMinutes.setCurrentItem(dt.getMinuteOfHour());
        	if(is24HourFormat)
    			mWheelHours.setCurrentItem(dt.getHourOfDay());
    		else {
    			//convert from 0-23 format to correct format for 12h numeric wheel and add AM/PM
        		Calendar c = dt.toGregorianCalendar();
    			// Calendar.HOUR is 0-11 with 0 for 12; the wheel's item 11 shows 12, so 12:30 gives
    			// index 11 and 3 PM gives index 2, shown as 3.
    			mWheelHours.setCurrentItem((c.get(Calendar.HOUR) + 11) % 12);
    			// set AM/PM
    			mMeridian = c.get(Calendar.AM_PM);
    			mBtnMeridian.setText(mAmPm[mMeridian]);
    		}
		}
        
        // --------------------------------------------------------------------
    	// Internal listeners
    	// --------------------------------------------------------------------
        
        private DialogInterface.OnDismissListener mDismissListener = new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Only hour and minute come from the wheels; date and seconds are those of now.
				MutableDateTime mdt = MutableDateTime.now();
				if(is24HourFormat)
					mdt.setHourOfDay(mWheelHours.getCurrentItem());
				else
					mdt = getHalfDayDateTime().toMutableDateTime();	
				mdt.setMinuteOfHour(mWheelMinutes.getCurrentItem());
				if(mTimeType == TimeType.START) {
					mActivity.mRecord.setStartTime(mdt.toDateTime());
				} else {
					mActivity.mRecord.setEndTime(mdt.toDateTime());
				}

				// Refreshes the panel text from the record just written.
				setTime(mTimeType);
			}
		};
    }

}
