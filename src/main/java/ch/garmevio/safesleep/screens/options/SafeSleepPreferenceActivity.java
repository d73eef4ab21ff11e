/*
 * Lets the user edit one ProfileRecord, received in the launching intent, on a preference screen
 * and return it as the activity result when Back is pressed. onCreate loads the screen, finds the
 * notification and sound checkboxes, attaches their change listeners, fills them from the record,
 * and then adds one generated checkbox per switch type to the switch category. The notification
 * and sound listeners write each change into mRecord straight away. The switch checkboxes are read
 * only when Back is pressed, where processSwitches turns them into a new SwitchWrapper before the
 * record is returned under "resultRecord".
 */
package ch.garmevio.safesleep.screens.options;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;

import ch.garmevio.common.activities.SMTBasePreferenceActivity;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchModel;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;
import ch.garmevio.safesleep.switches.SwitchWrapper;
import ch.garmevio.safesleep.switches.Switchable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SafeSleepPreferenceActivity extends SMTBasePreferenceActivity {
		
	/** The entry that is being currently edited */
	private ProfileRecord mRecord;
	
	/**
	 * Holds the checkboxes that initializeSwitchPreferences generates, one per switch type;
	 * processSwitches reads it back. It is only filled once onCreate has run.
	 */
	private Set<CheckBoxPreference> mSwitchPreferenceSet;
	private PreferenceCategory mPrefCatSwitch;
	private CheckBoxPreference mPrefNotificationStart;
	private CheckBoxPreference mPrefNotificationEnd;
	private CheckBoxPreference mPrefSoundStart;
	private CheckBoxPreference mPrefSoundEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.safe_sleep_preferences);
		// Takes the record from the launching intent first and falls back to the copy stored by
		// onSaveInstanceState when the activity is recreated.
		mRecord = (ProfileRecord) getIntent().getSerializableExtra("record");
		if(mRecord == null)
			mRecord = (ProfileRecord) savedInstanceState.getSerializable("savedRecord");
		if(mRecord == null)
			throw new IllegalStateException("Activity has no instance of mRecord");
		// The calls that follow use the fields set here, so findPreferences must run first.
		findPreferences();
		bindListeners();
		initializePreferenceValues();
		initializeSwitchPreferences();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps notification and sound edits across recreation, since the listeners have already
		// applied them to mRecord.
		outState.putSerializable("savedRecord", mRecord);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onBackPressed() {
		// Must run before the record is put into the result, or the returned record would still
		// hold the old switch set.
		processSwitches();
		
		Intent responseIntent = new Intent();
		responseIntent.putExtra("resultRecord", mRecord);
		setResult(RESULT_OK, responseIntent);
		super.onBackPressed();	
	}
	
	// ------------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------------
	
	/** Fetches references to the preferences */
	private void findPreferences() {
		Resources res = getResources();
		
		mPrefNotificationStart = (CheckBoxPreference)findPreference(res.getString(R.string.pref_key_notification_start));
		mPrefNotificationEnd = (CheckBoxPreference)findPreference(res.getString(R.string.pref_key_notification_end));
		mPrefSoundStart = (CheckBoxPreference)findPreference(res.getString(R.string.pref_key_sound_start));
		mPrefSoundEnd = (CheckBoxPreference)findPreference(res.getString(R.string.pref_key_sound_end));
		mPrefCatSwitch = (PreferenceCategory)findPreference(res.getString(R.string.pref_key_switches));
	}
	
	/** Initializes preference change listeners */
	private void bindListeners() {
		mPrefNotificationStart.setOnPreferenceChangeListener(mChangeNotificationStart);
		mPrefNotificationEnd.setOnPreferenceChangeListener(mChangeNotificationEnd);
		mPrefSoundStart.setOnPreferenceChangeListener(mChangeSoundStart);
		mPrefSoundEnd.setOnPreferenceChangeListener(mChangeSoundEnd);
	}
	
	/** Writes initial values to the preferences */
	private void initializePreferenceValues() {
		mPrefNotificationStart.setChecked(mRecord.isNotifyStartEnabled());
		mPrefNotificationEnd.setChecked(mRecord.isNotifyEndEnabled());		
		mPrefSoundStart.setChecked(mRecord.isSoundStartEnabled());
		// if alarm is enabled, sound is always enabled and we cannot change it
		if(mRecord.isAlarmEnabled()) {
			mPrefSoundEnd.setEnabled(false);
			// The checkbox is disabled here but not set from the record, so it keeps whatever
			// state the XML resource gives it.
			mPrefSoundEnd.setSummary(getResources().getString(R.string.pref_summary_notify_end));
		} else {
			mPrefSoundEnd.setChecked(mRecord.isSoundEndEnabled());
		}
	}
	
	/** Iterates over all switch types and creates prefs for them */
	private void initializeSwitchPreferences() {
		mSwitchPreferenceSet = new HashSet<CheckBoxPreference>();
		
		// Adds one checkbox per switch type. An unavailable switch still gets a checkbox, but it
		// is greyed out and processSwitches skips it.
		for(SwitchTypeEnum type : SwitchTypeEnum.ALL_VALUES) {
			// Step 1: determine whether the switch is working on the device
			boolean switchWorksOnThisDevice = SwitchFactory.getSwitch(type).isAvailable();
			// Step 2: determine whether the switch is activated in mRecord
			boolean switchEnabledInRecord = mRecord
					.getSwitches().getSwitchModelMap().containsKey(type.getKey());
			
			CheckBoxPreference checkboxPref = new CheckBoxPreference(this);
			// Not persistent, so the checked state comes only from mRecord and is not written to
			// shared preferences.
			checkboxPref.setPersistent(false);
			// The type key links the checkbox back to its switch type in processSwitches, through
			// valueByKey.
			checkboxPref.setKey(type.getKey());
			checkboxPref.setTitle(type.getResId());
			checkboxPref.setEnabled(switchWorksOnThisDevice);
			checkboxPref.setChecked(switchEnabledInRecord);
			mSwitchPreferenceSet.add(checkboxPref);
			mPrefCatSwitch.addPreference(checkboxPref);
		}
	}
	
	/** Converts the enabled & checked prefs in mSwitchPreferenceSet into a SwitchWrapper */
	private void processSwitches() {
		// Starts from an empty map, so the record's previous switch set is replaced entirely. With
		// nothing checked, the record gets an empty wrapper, and a switch from the record whose
		// checkbox is disabled is dropped.
		Map<String, SwitchModel> switchModelMap = new HashMap<String, SwitchModel>();
		
		for(CheckBoxPreference pref : mSwitchPreferenceSet) {
			// A preference belongs to a switch
			// if the switch is available on the current device &&
			// the user has checked the preference
			if(pref.isEnabled() && pref.isChecked()) {
				String key = pref.getKey();
				Switchable switchable = SwitchFactory.getSwitch(SwitchTypeEnum.valueByKey(key));
				// Stores the switch's sleep-mode state as it is at the moment Back is pressed.
				switchModelMap.put(key, new SwitchModel(switchable, switchable.isInSleepMode()));
			}
		}
		mRecord.setSwitches(new SwitchWrapper(switchModelMap));
	}
	
	// ------------------------------------------------------------------------
	// Listeners for the preferences
	// ------------------------------------------------------------------------
	
	private Preference.OnPreferenceChangeListener mChangeNotificationStart = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean value = (Boolean)newValue;
			mRecord.setNotifyStartEnabled(value);
			// if notification is off, sound must be off as well
			if(!value) {
				// The sound flag in the record is cleared directly instead of relying on the sound
				// checkbox's listener. Turning notification back on does not turn sound on again.
				mRecord.setSoundStartEnabled(false);
				mPrefSoundStart.setChecked(value);
			}
			// Returning true lets the checkbox take on the new value.
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener mChangeNotificationEnd = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean value = (Boolean)newValue;
			mRecord.setNotifyEndEnabled(value);
			// if notification is off, sound must be off as well
			if(!value) {
				// Same coupling as for the start notification: switching the end notification off
				// also clears the end sound in the record and unchecks its checkbox.
				mRecord.setSoundEndEnabled(false);
				mPrefSoundEnd.setChecked(value);
			}
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener mChangeSoundStart = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			mRecord.setSoundStartEnabled((Boolean)newValue);
			return true;
		}
	};
	
	private Preference.OnPreferenceChangeListener mChangeSoundEnd = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			mRecord.setSoundEndEnabled((Boolean)newValue);
			return true;
		}
	};
}
