package ch.garmevio.safesleep.switches;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import ch.garmevio.safesleep.app.SafeSleepApp;

/**
 * Toggles airplane mode by writing the system setting and broadcasting the change. This only
 * applies below API 17.
 */
public class AirplaneModeSwitch extends Switchable {
	/********************************************************************************************
	 * Static elements
	 ********************************************************************************************/
	private static String ALL_RADIOS;
	private static String CELL_ONLY = "cell";
	
	// Fields
	private Context mContext;
	
	public AirplaneModeSwitch() {
		super(SwitchTypeEnum.AIRPLANE_MODE);
		mContext = SafeSleepApp.getAppContext();
		// Saves the current radio list so that each toggle can restore it afterwards.
		ALL_RADIOS = Settings.System.getString( mContext.getContentResolver(), "airplane_mode_radios");
	}

	/********************************************************************************************
	 * Implementation of virtual methods
	 ********************************************************************************************/

	@Override
	public boolean isAvailable() {
		// From API 17 onward these settings move out of Settings.System, so the switch reports
		// itself unavailable.
		return Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	@Override
	public boolean isInSleepMode() {

		// A missing value reads as 0, meaning off.
		return Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
	}

	@Override
	public void sleepModeOn() {

		setPersistedSleepModeOn(true);
		
		//Limit airplane mode to the cell radio while toggling
	    Settings.System.putString(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_RADIOS, CELL_ONLY);

		//Change the system setting
		writeSettings(1);

		//Post an intent to reload
		sendBroadcast(true);

		//We set back Settings.System.AIRPLANE_MODE_RADIOS to a list of radios
		Settings.System.putString(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_RADIOS, ALL_RADIOS);
	}

	@Override
	public void sleepModeOff() {
		setPersistedSleepModeOn(false);
		
		//Limit airplane mode to the cell radio while toggling
	    Settings.System.putString(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_RADIOS, CELL_ONLY);

		//Change the system setting
		writeSettings(0);

		//Post an intent to reload
		sendBroadcast(false);

		//We set back Settings.System.AIRPLANE_MODE_RADIOS to a list of radios
		Settings.System.putString(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_RADIOS, ALL_RADIOS);
	}

	/********************************************************************************************
	 * Class body
	 ********************************************************************************************/

	private void writeSettings(int state)  {
		Settings.System.putInt(mContext.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, state);
	}

	private void sendBroadcast(boolean state) {
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		// The "state" extra carries the new airplane mode value for receivers.
		intent.putExtra("state", state);
		mContext.sendBroadcast(intent);
	}
}
