package ch.garmevio.safesleep.screens.options;

import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import ch.garmevio.common.activities.SMTBasePreferenceActivity;
import ch.garmevio.safesleep.R;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.screens.options.preferences.IconCheckboxPreference;
import ch.garmevio.safesleep.screens.options.preferences.RepeatCountDialog;
import ch.garmevio.safesleep.screens.options.preferences.RingtonePickerDialog;
import ch.garmevio.safesleep.screens.options.preferences.SnoozeDurationDialog;
import ch.garmevio.safesleep.screens.options.preferences.VolumeDialog;
import ch.garmevio.safesleep.tools.SafeSleepTools;

/**
 * Edits the alarm settings of one ProfileRecord in memory and hands the record back as
 * "resultRecord" on back press; nothing is written here.
 */
public class AlarmPreferenceActivity extends SMTBasePreferenceActivity {

	// last selected system sound, restored when "default sound" is unchecked.
	private String mLastSelectedSystemSound = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ).toString( );

	// profile record
	private ProfileRecord mRecord;

	// dialog preferences
	private RingtonePickerDialog mPrefRingtone;
	private VolumeDialog mPrefVolume;
	private SnoozeDurationDialog mPrefSnoozeDuration;
	private RepeatCountDialog mPrefRepeatCount;
	private CheckBoxPreference mPrefDefaultSound;

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Intent intent = getIntent( );
		// After recreation the saved state holds the unsaved edits and is used; a fresh start takes
		// the record from the launching intent.
		if ( savedInstanceState != null ) {
			mRecord = (ProfileRecord) savedInstanceState.getSerializable( "savedRecord" );
		}
		
		if ( mRecord == null ) {
			mRecord = (ProfileRecord) intent.getSerializableExtra( "record" );
		}

		// check profile record
		if ( mRecord == null ) {
			throw new IllegalStateException( "Activity has no instance of mRecord" );
		}

		// load preferences
		if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			// programmatically load preferences
			populatePreferenceScreen( );

		} else {
			// load them from XML
			addPreferencesFromResource( R.xml.alarm_preferences );
			findPreferences( );
		}

		bindListeners( );

		// initialize preference values that come from
		// the database (passed into the activity in the Intent
		initializePreferenceValues( );
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    // Keeps unsaved edits across recreation; onCreate reads the same "savedRecord" key.
	    outState.putSerializable("savedRecord", mRecord);
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPressed( ) {
		// Cleared before finishing so a late default-sound change cannot restore a stale URI.
		mLastSelectedSystemSound = null;

		// set result
		Intent responseIntent = new Intent( );
		responseIntent.putExtra( "resultRecord", mRecord );
		// The result is set before super.onBackPressed finishes the activity, otherwise the caller
		// would not receive it.
		setResult( RESULT_OK, responseIntent );

		// go ahead and finish activity
		super.onBackPressed( );
	}

	/**
	 * Returns the selected sound's URI
	 */
	public String getSelectedSoundUriString( ) {
		return mRecord.getRingtone( ); // pick up current selction
	}

	/**
	 * finds preferences
	 */
	private void findPreferences( ) {
		// find prefs to bind them later
		mPrefRingtone = (RingtonePickerDialog) findPreference( getResources( ).getString( R.string.pref_key_ringtone ) );
		mPrefVolume = (VolumeDialog) findPreference( getResources( ).getString( R.string.pref_key_volume ) );
		mPrefSnoozeDuration = (SnoozeDurationDialog) findPreference( getResources( ).getString( R.string.pref_key_snooze ) );
		mPrefRepeatCount = (RepeatCountDialog) findPreference( getResources( ).getString( R.string.pref_key_count ) );
		mPrefDefaultSound = (CheckBoxPreference) findPreference( getResources( ).getString( R.string.pref_key_def_sound ) );
	}

	/**
	 * Binds change listeners
	 */
	private void bindListeners( ) {
		mPrefRingtone.setOnPreferenceChangeListener( mChangeRingtone );
		mPrefVolume.setOnPreferenceChangeListener( mChangeVolume );
		mPrefSnoozeDuration.setOnPreferenceChangeListener( mChangeSnoozeDuration );
		mPrefRepeatCount.setOnPreferenceChangeListener( mChangeRepeatCount );
		mPrefDefaultSound.setOnPreferenceChangeListener( mChangeDefaultSound );
	}

	/**
	 * initialize the preference values passed into the activity from the
	 * database
	 */
	private void initializePreferenceValues( ) {
		// initialize sound
		String timeFormat = SafeSleepTools.getTimeFormatPattern( true );
		String titleFormat, prefTitle, endTime;
		// Both branches format only the end time and differ just in which summary string is used.
		if ( mRecord.isAirplaneModeEnabled( ) ) {
			titleFormat = getResources( ).getString( R.string.pref_summary_alarm_2 );
			endTime = mRecord.getEndTime( ).toString( timeFormat );
			prefTitle = SafeSleepTools.formatStringResource( titleFormat, endTime );
		} else {
			titleFormat = getResources( ).getString( R.string.pref_summary_alarm_1 );
			endTime = mRecord.getEndTime( ).toString( timeFormat );
			prefTitle = SafeSleepTools.formatStringResource( titleFormat, endTime );
		}

		// initialize sound preference
		String soundType = mRecord.getRingtone( );
		// Throws if the record has no ringtone; the record is expected to hold either
		// DEFAULT_ALARM_SOUND or a sound URI.
		if ( soundType.equals( ProfileRecord.DEFAULT_ALARM_SOUND ) ) {
			// user chose default. pass in last uri to not mess up original
			// default-notification sound
			// and disable sound picker
			mPrefRingtone.onSetInitialValue( false, mLastSelectedSystemSound );
			// Reasserts the marker in case initializing the picker changed the record's ringtone.
			mRecord.setRingtone( ProfileRecord.DEFAULT_ALARM_SOUND ); // restore
			mPrefDefaultSound.setChecked( true );
			mPrefRingtone.setEnabled( false );
		} else {
			// user chose custom sound
			mPrefDefaultSound.setChecked( false );
			mPrefRingtone.setEnabled( true );
			mPrefRingtone.onSetInitialValue( false, mRecord.getRingtone( ) );
			mPrefRingtone.setSelectedRingtoneTitle( ); // not sure why title was empty
		}

		// initialize other values
		mPrefVolume.onSetInitialValue( false, mRecord.getVolume( ) );
		// Volume is shown as a percent, for example 70 gives "70%" in the summary.
		String formatVolume = SafeSleepTools.formatStringResource( getResources( ).getString( R.string.pref_summary_volume ), mRecord.getVolume( ) + "%" );
		mPrefVolume.setSummary( formatVolume );

		mPrefSnoozeDuration.onSetInitialValue( false, mRecord.getSnoozePeriod( ) );
		String formatSnooze = SafeSleepTools.formatStringResource( getResources( ).getString( R.string.pref_summary_snooze ), String.valueOf( mRecord.getSnoozePeriod( ) ) );
		mPrefSnoozeDuration.setSummary( formatSnooze );

		mPrefRepeatCount.onSetInitialValue( false, mRecord.getRepeatCount( ) );
		String formatRepeat = SafeSleepTools.formatStringResource( getResources( ).getString( R.string.pref_summary_repeat ), String.valueOf( mRecord.getRepeatCount( ) ) );
		mPrefRepeatCount.setSummary( formatRepeat );

	}

	/**
	 * Programmatically populates the preferences when device is before
	 * Honeycomb
	 */
	private void populatePreferenceScreen( ) {
		// types
		Resources res;
		PreferenceScreen screen;

		// instantiate
		res = getResources( );
		screen = getPreferenceManager( ).createPreferenceScreen( this );

		// default sound
		mPrefDefaultSound = new IconCheckboxPreference( this, R.drawable.ic_pref_empty );
		mPrefDefaultSound.setKey( res.getString( R.string.pref_key_def_sound ) );
		mPrefDefaultSound.setPersistent( false );
		mPrefDefaultSound.setTitle( R.string.pref_title_def_ringtone );
		screen.addPreference( mPrefDefaultSound );

		// system sound picker
		mPrefRingtone = new RingtonePickerDialog( this, R.drawable.ic_pref_sound );
		mPrefRingtone.setKey( res.getString( R.string.pref_key_ringtone ) );
		mPrefRingtone.setPersistent( false );
		// TODO this may be a bug. sys sound should only include audio files of
		// type ST_ALARM
		mPrefRingtone.setRingtoneType( RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION );
		mPrefRingtone.setShowDefault( true );
		mPrefRingtone.setShowSilent( false );
		mPrefRingtone.setTitle( R.string.pref_title_ringtone );
		screen.addPreference( mPrefRingtone );

		// volume
		mPrefVolume = new VolumeDialog( this, R.drawable.ic_pref_volume );
		mPrefVolume.setDialogLayoutResource( R.layout.dialog_volume );
		mPrefVolume.setDialogTitle( R.string.pref_dlg_volume );
		mPrefVolume.setKey( res.getString( R.string.pref_key_volume ) );
		mPrefVolume.setPersistent( false );
		mPrefVolume.setTitle( R.string.pref_title_volume );
		screen.addPreference( mPrefVolume );

		// snooze
		mPrefSnoozeDuration = new SnoozeDurationDialog( this, R.drawable.ic_pref_pause );
		mPrefSnoozeDuration.setDialogLayoutResource( R.layout.dialog_seekbar );
		mPrefSnoozeDuration.setDialogTitle( R.string.pref_dlg_snooze );
		mPrefSnoozeDuration.setKey( res.getString( R.string.pref_key_snooze ) );
		mPrefSnoozeDuration.setPersistent( false );
		mPrefSnoozeDuration.setTitle( R.string.pref_title_snooze );
		screen.addPreference( mPrefSnoozeDuration );

		// snooze repeat count
		mPrefRepeatCount = new RepeatCountDialog( this, R.drawable.ic_pref_repeat );
		mPrefRepeatCount.setDialogLayoutResource( R.layout.dialog_seekbar );
		mPrefRepeatCount.setDialogTitle( R.string.pref_dlg_repeat );
		mPrefRepeatCount.setKey( res.getString( R.string.pref_key_count ) );
		mPrefRepeatCount.setPersistent( false );
		mPrefRepeatCount.setTitle( R.string.pref_title_repeat );
		screen.addPreference( mPrefRepeatCount );

		// set completed screen
		setPreferenceScreen( screen );
	}

	/** LISTENERS CHANGE PREFERENCE VALUES **/

	// alarm sound
	private Preference.OnPreferenceChangeListener mChangeRingtone = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			// set title from activity data - this is necessary for some reason,
			// because ringtone title is empty!
			mPrefRingtone.setSelectedRingtoneTitle( );

			// persist value, all other values will be submitted later when backbutton is released
			String soundUri = (String) newValue;
			// Only the in-memory record changes; the caller gets it when back is pressed.
			mRecord.setRingtone( soundUri );
			// Remembered so unchecking "default sound" later restores this choice.
			mLastSelectedSystemSound = soundUri;

			// Returning true lets the preference accept the new value.
			return true;
		}
	};

	// volume
	private Preference.OnPreferenceChangeListener mChangeVolume = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			String format;
			String formattedSummary;

			int volume = (Integer) newValue;
			format = getResources( ).getString( R.string.pref_summary_volume );
			formattedSummary = SafeSleepTools.formatStringResource( format, (volume + "%") );
			mPrefVolume.setSummary( formattedSummary );

			// persist value, all other values will be submitted later when backbutton is released
			mRecord.setVolume( volume );
			return true;
		}
	};

	// snooze duration
	private Preference.OnPreferenceChangeListener mChangeSnoozeDuration = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			String format;
			String formattedSummary;

			int snoozeDuration = (Integer) newValue;
			format = getResources( ).getString( R.string.pref_summary_snooze );
			formattedSummary = SafeSleepTools.formatStringResource( format, String.valueOf( snoozeDuration ) );
			mPrefSnoozeDuration.setSummary( formattedSummary );

			// persist value, all other values will be submitted later when backbutton is released
			mRecord.setSnoozePeriod( snoozeDuration );
			return true;
		}
	};

	// repeat count
	private Preference.OnPreferenceChangeListener mChangeRepeatCount = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			String format;
			String formattedSummary;

			int repeatCount = (Integer) newValue;
			format = getResources( ).getString( R.string.pref_summary_repeat );
			formattedSummary = SafeSleepTools.formatStringResource( format, String.valueOf( repeatCount ) );
			mPrefRepeatCount.setSummary( formattedSummary );

			// persist value, all other values will be submitted later when backbutton is released
			mRecord.setRepeatCount( repeatCount );
			return true;
		}
	};

	// default sound
	private Preference.OnPreferenceChangeListener mChangeDefaultSound = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange( Preference preference, Object newValue ) {
			boolean isDefaultSound = (Boolean) newValue;
			// The picker is usable only while the default sound is off.
			mPrefRingtone.setEnabled( !isDefaultSound );

			// in database, save an identifier that the default sound should be
			// used
			if ( isDefaultSound ) {
				mRecord.setRingtone( ProfileRecord.DEFAULT_ALARM_SOUND );
			} else {
				// Falls back to the last picked sound, or the default notification URI if none was
				// picked.
				mRecord.setRingtone( mLastSelectedSystemSound );
			}

			return true;
		}
	};

}
