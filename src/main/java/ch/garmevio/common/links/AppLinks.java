package ch.garmevio.common.links;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.common.tools.Tools;

public class AppLinks {

	// Applications
	public static final int APP_HOROSCOPE = 1;
	public static final int APP_FLASHLIGHT = 2;
	public static final int APP_BATTERY = 3;
	public static final int APP_CONVERTER = 4;
	public static final int APP_SAFESLEEP = 5;
	public static final int APP_BLOCKS = 6;
	public static final int APP_ALARMCLOCK = 7;

	// Versions
	public static final int VERSION_FREE = 1;
	public static final int VERSION_PRO = 2;
	
	// Application links
	public static final int LINK_SHARE_FREE = 3;
	public static final int LINK_FACEBOOK = 4;
	
	// App package bases
	public static final String APP_PACKAGE_BASE_HOROSCOPE = "horoscope";
	public static final String APP_PACKAGE_BASE_FLASHLIGHT = "ledflashlight";
	public static final String APP_PACKAGE_BASE_BATTERY = "battery";
	public static final String APP_PACKAGE_BASE_CONVERTER = "converter";
	public static final String APP_PACKAGE_BASE_SAFESLEEP = "safesleep";
	public static final String APP_PACKAGE_BASE_BLOCKS = "blocks";
	public static final String APP_PACKAGE_BASE_ALARMCLOCK = "alarmclock";
	
	// Tstore schema and paths
	public static final String SCHEMA_GARMEVIO = "garmevio://";
	public static final String SCHEMA_PATH_TSTORE = "tstore/";
	
	// Link by currently execution application
	public static String getThisAppLink() {
		return getAppLink(getThisApp(), getThisAppVersion());
	}
	
	// This app
	public static int getThisApp() {
		GarmevioApp app_context = GarmevioApp.getAppContext();
		String packageName = app_context.getPackageName();
		
		// Matches by substring, and the first hit in this order wins; e.g.
		// ch.garmevio.ledflashlight.free contains ledflashlight and yields APP_FLASHLIGHT. A null
		// or unmatched name yields 0.
		if (packageName != null) {
			if (packageName.contains(APP_PACKAGE_BASE_HOROSCOPE)) return APP_HOROSCOPE;
			if (packageName.contains(APP_PACKAGE_BASE_FLASHLIGHT)) return APP_FLASHLIGHT;
			if (packageName.contains(APP_PACKAGE_BASE_BATTERY)) return APP_BATTERY;
			if (packageName.contains(APP_PACKAGE_BASE_CONVERTER)) return APP_CONVERTER;
			if (packageName.contains(APP_PACKAGE_BASE_SAFESLEEP)) return APP_SAFESLEEP;
			if (packageName.contains(APP_PACKAGE_BASE_BLOCKS)) return APP_BLOCKS;
			if (packageName.contains(APP_PACKAGE_BASE_ALARMCLOCK)) return APP_ALARMCLOCK;
		}
		return 0;
	}

	// This app version
	private static int getThisAppVersion() {
		GarmevioApp app_context = GarmevioApp.getAppContext();
		String packageName = app_context.getPackageName();
		
		if (packageName != null) {
			// Only the suffix counts, so a package name without .free or .pro gives 0, and
			// getAppLink then finds no case and returns its initial result.
			if (packageName.endsWith(".free")) return VERSION_FREE;
			if (packageName.endsWith(".pro")) return VERSION_PRO;
		}
		return 0;
	}
	
	// Get application link
	public static String getAppLink(int app, int version) {
		GarmevioApp appContext = GarmevioApp.getAppContext();
		String result = "";
		
		// Depending on store - we use different mechanisms
		switch (appContext.getAppStore().getStore()) {
		
			// Each store branch sends versions 1 and 2 to its own direct-link builder, while codes
			// 3 and 4 go to the same AppLinksShort calls in every store. A store code not listed,
			// or a version code outside 1 to 4, leaves result as initialised.
			case AppStore.STORE_GOOGLE_PLAY: { // Google Play
				switch (version) {
				case VERSION_FREE:
				case VERSION_PRO:
					result = AppLinksDirect.getDirectLink_GooglePlay(app, version);
					break;
				case LINK_SHARE_FREE:
					result = AppLinksShort.getShortLink(appContext, app, version);
					break;
				case LINK_FACEBOOK:
					result = AppLinksShort.getShortLinkFacebook(appContext, app, version);
					break;
				}
				break;
			}
			
			case AppStore.STORE_AMAZON_APPSTORE: { // Amazon
				switch (version) {
				case VERSION_FREE:
				case VERSION_PRO:
					result = AppLinksDirect.getDirectLink_Amazon(app, version);
					break;
				case LINK_SHARE_FREE:
					result = AppLinksShort.getShortLink(appContext, app, version);
					break;
				case LINK_FACEBOOK:
					result = AppLinksShort.getShortLinkFacebook(appContext, app, version);
					break;
				}
				break;
			}
			
			case AppStore.STORE_SAMSUNG_APPS: { // Samsung Apps
				switch (version) {
				case VERSION_FREE:
				case VERSION_PRO:
					result = AppLinksDirect.getDirectLink_SamsungApps(app, version);
					break;
				case LINK_SHARE_FREE:
					result = AppLinksShort.getShortLink(appContext, app, version);
					break;
				case LINK_FACEBOOK:
					result = AppLinksShort.getShortLinkFacebook(appContext, app, version);
					break;
				}
				break;
			}
			
			case AppStore.STORE_TSTORE: { // T-store
				switch (version) {
				case VERSION_FREE:
				case VERSION_PRO:
					result = AppLinksDirect.getDirectLink_TStore(app, version);
					break;
				case LINK_SHARE_FREE:
					result = AppLinksShort.getShortLink(appContext, app, version);
					break;
				case LINK_FACEBOOK:
					result = AppLinksShort.getShortLinkFacebook(appContext, app, version);
					break;
				}
				break;
			}
			
		}
		
		return result;
	}
	
	// Build T-store intent
	private static Intent getTStoreIntent(String app_id) {
		// The intent names a fixed component instead of being resolved by data, so startActivity
		// fails when that component is absent. The product ID sits between fixed segments of the
		// message, e.g. ID X gives PRODUCT_UPDATE/X/0, which is passed in as default-charset
		// bytes.
		Intent intent = new Intent();
		String strMsg = "PRODUCT_UPDATE/" + app_id + "/0";
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		intent.setAction("COLLAB_ACTION");
		intent.putExtra("com.skt.skaf.COL.URI", strMsg.getBytes());
		intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		return intent;		
	}
	
	// Open proprietary app link
	public static void openAppLink(Context ctx, String url) {
		try
		{
			if (url.indexOf(SCHEMA_GARMEVIO) == 0) {
				url = url.substring(SCHEMA_GARMEVIO.length());
				if (url.indexOf(SCHEMA_PATH_TSTORE) == 0) {
					String app_id = url.substring(SCHEMA_PATH_TSTORE.length());
					Intent intent = getTStoreIntent(app_id);
					ctx.startActivity(intent);
				}
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ctx.startActivity(intent);
			}
		}
		catch (Exception e)
		{
			// Reached when no activity handles the intent; the message is chosen by a substring of
			// url, which for garmevio links has already lost its scheme.
			if (url.toLowerCase().contains("samsung"))
				Tools.messageToast("Cannot find 'Samsung Apps' on your device");
			else if (url.toLowerCase().contains("vfstore"))
				Tools.messageToast("Cannot find 'Vodafone Store' on your device");
			else
				Tools.messageToast("Cannot find Google Play or analog on your device");
		}
	}

}
