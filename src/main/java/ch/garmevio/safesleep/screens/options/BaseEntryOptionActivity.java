package ch.garmevio.safesleep.screens.options;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.managers.ProfileManager;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;

/**
 * Profile editor: a new profile, an existing one (extra "recordId") or a copy of one ("recordId"
 * and "duplicate"). The fragments edit mRecord directly; nothing is written before Save.
 */
public abstract class BaseEntryOptionActivity extends SMTBaseActivity {

	private static final int REQUEST_PREFERENCES = 1;

	/** The record being edited, read and written by TimePanelFragment and WeekdayPickerFragment */
	ProfileRecord mRecord;

	private TimePanelFragment mTimePanel;
	private WeekdayPickerFragment mWeekdayPicker;
	private CheckBox mCheckSleepMode;
	private CheckBox mCheckAlarm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The record must exist before the layout's fragments are created, as they read it.
		if (savedInstanceState != null)
			mRecord = (ProfileRecord) savedInstanceState.getSerializable("savedRecord");
		if (mRecord == null)
			mRecord = loadRecord(getIntent());

		setContentView(R.layout.activity_entry_option);
		mTimePanel = (TimePanelFragment) getFragmentManager().findFragmentById(R.id.mFragmentTimePanel);
		mWeekdayPicker = (WeekdayPickerFragment) getFragmentManager().findFragmentById(R.id.mFragmentWeekdays);
		mCheckSleepMode = (CheckBox) findViewById(R.id.mCheckSleepMode);
		mCheckAlarm = (CheckBox) findViewById(R.id.mCheckAlarm);

		mCheckSleepMode.setChecked(mRecord.isAirplaneModeEnabled());
		mCheckAlarm.setChecked(mRecord.isAlarmEnabled());
		// The listeners are added after setChecked. Otherwise the initial state would fire them,
		// and resetTimeValues would clear the stored times.
		mCheckSleepMode.setOnCheckedChangeListener(mChangeSleepMode);
		mCheckAlarm.setOnCheckedChangeListener(mChangeAlarm);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stored before super, so the record is in the bundle when super saves the fragments.
		outState.putSerializable("savedRecord", mRecord);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Lets a drag across the day buttons toggle every day it passes.
		mWeekdayPicker.dispatchTouchEvent(event);
		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both preference screens hand the edited record back on back press.
		if (requestCode == REQUEST_PREFERENCES && resultCode == RESULT_OK && data != null)
			mRecord = (ProfileRecord) data.getSerializableExtra("resultRecord");
	}

	public void onClickSwitchSettings(View view) {
		startPreferences(SafeSleepPreferenceActivity.class);
	}

	public void onClickAlarmSettings(View view) {
		startPreferences(AlarmPreferenceActivity.class);
	}

	public void onClickSave(View view) {
		// saveProfile inserts when the id is 0 and updates otherwise.
		ProfileManager.INSTANCE.saveProfile(mRecord);
		finish();
	}

	/** The stored next start and end belong to the old times; saving computes them anew. */
	void resetTimeValues() {
		mRecord.setNextStartTimeMillis(Long.MAX_VALUE);
		mRecord.setNextEndTimeMillis(Long.MAX_VALUE);
	}

	private ProfileRecord loadRecord(Intent intent) {
		if (!intent.hasExtra("recordId"))
			return new ProfileRecord();

		ProfileRecord record = ProfileRecordDao.INSTANCE.getRecordById(intent.getLongExtra("recordId", 0));
		if (intent.getBooleanExtra("duplicate", false)) {
			// The copy is saved as a new row and has not started sleeping.
			record.setId(0);
			record.setCurrentlyActive(false);
		}
		return record;
	}

	private void startPreferences(Class<?> activityClass) {
		Intent intent = new Intent(this, activityClass);
		// The preference screen works on the record it gets. Its result replaces mRecord in
		// onActivityResult.
		intent.putExtra("record", mRecord);
		startActivityForResult(intent, REQUEST_PREFERENCES);
	}

	private CompoundButton.OnCheckedChangeListener mChangeSleepMode = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mRecord.setAirplaneModeEnabled(isChecked);
			// Without sleep mode the profile only rings at its end time, so the start is unused.
			mTimePanel.enableStartTime(isChecked);
			// Changing sleep mode changes which times apply, so the old next start and end are
			// dropped.
			resetTimeValues();
		}
	};

	private CompoundButton.OnCheckedChangeListener mChangeAlarm = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			mRecord.setAlarmEnabled(isChecked);
		}
	};
}
