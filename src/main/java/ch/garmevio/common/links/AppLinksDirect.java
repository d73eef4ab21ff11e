package ch.garmevio.common.links;

public class AppLinksDirect {
	/**
	 * Joins ch.garmevio., an app base and a suffix; e.g. (APP_BATTERY, VERSION_PRO) gives
	 * ch.garmevio.battery.pro. LINK_SHARE_FREE also gets .free, and other version codes get no
	 * suffix.
	 */
	private static String buildPackageName(int app, int version) {
		// Build package name by app and platform
		String app_package_name = "ch.garmevio.";
		// APP_ALARMCLOCK has no case here, so its links contain only "ch.garmevio." followed by
		// the version suffix.
		switch (app) {
		case AppLinks.APP_HOROSCOPE: app_package_name += "horoscope"; break;
		case AppLinks.APP_FLASHLIGHT: app_package_name += "ledflashlight"; break;
		case AppLinks.APP_BATTERY: app_package_name += "battery"; break;
		case AppLinks.APP_CONVERTER: app_package_name += "converter"; break;
		case AppLinks.APP_SAFESLEEP: app_package_name += "safesleep"; break;
		case AppLinks.APP_BLOCKS: app_package_name += "blocks"; break;
		}
		
		// Add version
		switch (version) {
		case AppLinks.VERSION_FREE: 
		case AppLinks.LINK_SHARE_FREE:
			app_package_name += ".free";
			break;
		case AppLinks.VERSION_PRO: app_package_name += ".pro"; break;
		}
		return app_package_name;
	}
	
	// T-store application ID
	private static String getTStoreAppId(int app, int version) {
		// Every code other than VERSION_PRO picks the free ID, including LINK_SHARE_FREE and 0,
		// and app codes not listed keep ret as initialised.
		boolean is_free = (version != AppLinks.VERSION_PRO);
		String ret = "";
		switch (app) {
		case AppLinks.APP_HOROSCOPE: ret = (is_free)?"OA00319639":"OA00369498"; break;
		case AppLinks.APP_FLASHLIGHT: ret = (is_free)?"OA00315875":"OA00369500"; break;
		case AppLinks.APP_BATTERY: ret = (is_free)?"OA00319638":"OA00369499"; break;
		case AppLinks.APP_CONVERTER: ret = (is_free)?"":""; break;
		case AppLinks.APP_SAFESLEEP: ret = (is_free)?"":""; break;
		case AppLinks.APP_BLOCKS: ret = (is_free)?"":""; break;
		}
		return ret;
	}
	
	// Get Google Play link
	public static String getDirectLink_GooglePlay(int app, int version) {
		return "market://details?id=" + buildPackageName(app, version);
	}
	
	// Get Samsung Apps link
	public static String getDirectLink_SamsungApps(int app, int version) {
		return "samsungapps://ProductDetail/" + buildPackageName(app, version);
	}
	
	// Get Amazon link
	public static String getDirectLink_Amazon(int app, int version) {
		return "http://www.amazon.com/gp/mas/dl/android?p=" + buildPackageName(app, version);
	}
	
	// Get T-store link
	public static String getDirectLink_TStore(int app, int version) {
		// garmevio://tstore/OA00315875
		return AppLinks.SCHEMA_GARMEVIO + AppLinks.SCHEMA_PATH_TSTORE + getTStoreAppId(app, version);
	}

}
