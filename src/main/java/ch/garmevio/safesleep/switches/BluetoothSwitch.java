/*
 * Sleep-mode switch for Bluetooth: sleep mode means the default adapter is off, and the on and off
 * methods record the state and then disable or enable the adapter.
 */
package ch.garmevio.safesleep.switches;

import android.bluetooth.BluetoothAdapter;

public class BluetoothSwitch extends Switchable {

	private BluetoothAdapter mAdapter;

	public BluetoothSwitch() {
		super(SwitchTypeEnum.BLUETOOTH);
		mAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	/********************************************************************************************
	 * Implementation of virtual methods
	 ********************************************************************************************/

	@Override
	public boolean isAvailable() {
		// A device without Bluetooth has no default adapter. The other methods use mAdapter
		// unchecked and depend on this returning true.
		return mAdapter != null;
	}

	@Override
	public boolean isInSleepMode() {

		return !mAdapter.isEnabled();
	}

	@Override
	public void sleepModeOn() {

		setPersistedSleepModeOn(true);
		mAdapter.disable();
	}

	@Override
	public void sleepModeOff() {

		setPersistedSleepModeOn(false);
		mAdapter.enable();
	}
}
