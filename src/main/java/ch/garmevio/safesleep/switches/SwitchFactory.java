/*
 * Builds switch objects by type and collects the ones the device supports.
 */
package ch.garmevio.safesleep.switches;

import java.util.HashMap;
import java.util.Map;

public class SwitchFactory {

	public static Switchable getSwitch(SwitchTypeEnum switchType) {

		Switchable result = null;

		// A null switchType throws NullPointerException at the switch statement.
		switch( switchType ) {
		case AIRPLANE_MODE:
			result = new AirplaneModeSwitch();
			break;
		case BLUETOOTH:
			result = new BluetoothSwitch();
			break;
		case MOBILE_DATA:
			result = new MobileDataSwitch();
			break;
		case SILENT_MODE:
			result = new SilentModeSwitch();
			break;
		case WIFI:
			result = new WifiSwitch();
			break;
		}
		return result;
	}

	public static Map<String,Switchable> getAllAvailableSwitches() {

		Map<String,Switchable> switchMap = new HashMap<String, Switchable>();
		// Creates one instance of every type and keeps only the available ones, keyed by the
		// type's key string.
		for( SwitchTypeEnum switchType : SwitchTypeEnum.ALL_VALUES ) {
			Switchable switchable = SwitchFactory.getSwitch(switchType);
			if(switchable.isAvailable())
				switchMap.put(switchType.getKey(), switchable);
		}
		return switchMap;
	}
}
