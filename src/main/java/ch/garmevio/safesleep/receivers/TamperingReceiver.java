/*
 * Watches system broadcasts for a switch being turned back while a sleep profile is active, and
 * posts a tampering notification. onReceive stores the intent in mIntent, getSwitchType maps its
 * action to a switch type, and sleepModeOff reads that switch's new state from the extras. The
 * notification is made only if that state undoes sleep mode and the switch's persisted state says
 * sleep mode is on.
 */
package ch.garmevio.safesleep.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import ch.garmevio.safesleep.managers.NotificationCenter;
import ch.garmevio.safesleep.persistence.ProfileRecord;
import ch.garmevio.safesleep.persistence.ProfileRecordDao;
import ch.garmevio.safesleep.switches.SwitchFactory;
import ch.garmevio.safesleep.switches.SwitchTypeEnum;

public class TamperingReceiver extends BroadcastReceiver {

	private Intent mIntent;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both helpers below read this field, so it must be set before they run.
		mIntent = intent;

		ProfileRecord currentRecord = ProfileRecordDao.INSTANCE
				.getCurrentlyActiveRecord();
		if (currentRecord != null) {
			SwitchTypeEnum switchType = getSwitchType();
			if (switchType != null && sleepModeOff(switchType)) {
				if (SwitchFactory.getSwitch(switchType).isPersistedSleepModeOn()) {
					NotificationCenter.INSTANCE.makeNotification(NotificationCenter.TAMPERING);
				}
			}
		}
	}

	private SwitchTypeEnum getSwitchType() {

		String action = mIntent.getAction();
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// Connectivity changes carry a network type, appended as "action:type" so that
			// different network types can map to different switch types.
			action += ":" + ((NetworkInfo) mIntent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO)).getType();
		}
		
		return SwitchTypeEnum.valueByAction(action);
	}

	private boolean sleepModeOff(SwitchTypeEnum switchType) {
		// True only when the extras report the state that undoes sleep mode: normal ringer,
		// airplane off, Bluetooth on, Wi-Fi enabled or connectivity present. A missing int extra
		// defaults to -1 and so counts as false.
		boolean sleepModeOff = false;

		switch (switchType) {
		case SILENT_MODE:
			sleepModeOff = mIntent.getIntExtra(AudioManager.EXTRA_RINGER_MODE,
					-1) == AudioManager.RINGER_MODE_NORMAL;
			break;
		case AIRPLANE_MODE:
			sleepModeOff = !mIntent.getBooleanExtra("state", false);
			break;
		case BLUETOOTH:
			int bluetoothState = mIntent.getIntExtra(
					BluetoothAdapter.EXTRA_STATE, -1);
			sleepModeOff = bluetoothState == BluetoothAdapter.STATE_ON;
			break;
		case WIFI:
			int wifiState = mIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					-1);
			sleepModeOff = wifiState == WifiManager.WIFI_STATE_ENABLED;
			break;
		case MOBILE_DATA:
			sleepModeOff = !mIntent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			break;
		default:
			break;
		}

		return sleepModeOff;
	}

}
