/*
 * Lists the switch types, each with a preference key, an action string and a title string
 * resource, and looks up a type by any of the three.
 */
package ch.garmevio.safesleep.switches;

import ch.garmevio.safesleep.R;

public enum SwitchTypeEnum {
	SILENT_MODE		("silent_mode"		, "android.media.RINGER_MODE_CHANGED"						, R.string.pref_title_silent_mode),
	AIRPLANE_MODE	("airplane_mode"	, "android.intent.action.AIRPLANE_MODE"						, R.string.pref_title_airplane_mode),
	WIFI			("wifi"				, "android.net.wifi.WIFI_STATE_CHANGED"						, R.string.pref_title_wifi),
	BLUETOOTH		("bluetooth"		, "android.bluetooth.adapter.action.STATE_CHANGED"			, R.string.pref_title_bluetooth),
	MOBILE_DATA		("mobile_data"		, "android.net.conn.CONNECTIVITY_CHANGE:0"					, R.string.pref_title_mobile_data);

	private String key;
	private String action;
	private int resId;

	public final static SwitchTypeEnum[] ALL_VALUES;
	static {
		// Cached once, because values() returns a new copy of the array on each call.
		ALL_VALUES = SwitchTypeEnum.values();
	}

	private SwitchTypeEnum(String key, String action, int resId) {
		this.key = key;
		this.action = action;
		this.resId = resId;
	}

	public static SwitchTypeEnum valueByKey(String key) {
		for( SwitchTypeEnum ste : ALL_VALUES ) {
			if( ste.getKey().equals(key) ) return ste;
		}
		// Each lookup scans in declaration order and returns the first match, or null when none
		// matches; a null key or action matches nothing.
		return null;
	}

	public static SwitchTypeEnum valueByAction(String action) {
		for( SwitchTypeEnum ste : ALL_VALUES ) {
			if( ste.getAction().equals(action) ) return ste;
		}
		return null;
	}

	public static SwitchTypeEnum valueByResId(int resId) {
		for( SwitchTypeEnum ste : ALL_VALUES ) {
			if( ste.getResId()==resId ) return ste;
		}
		return null;
	}

	public String getKey() {
		return key;
	}
	public String getAction() {
		return action;
	}
	public int getResId() {
		return resId;
	}
}
