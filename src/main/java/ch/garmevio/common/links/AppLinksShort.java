package ch.garmevio.common.links;

import android.content.Context;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.AppStore;

public class AppLinksShort {

	// Get short link by:
	// Store (Google Play, Amazon, Samsung Apps, T-store)
	// Application (e.g. ledflash)
	// App variant (free, pro or mail)
	public static String getShortLink(Context context, int app, int version) {
		// Parts are joined with no separator, e.g. Amazon, flashlight, free gives
		// "amzledflashfree".
		return "http://i.shortlinks.example/" + getStore() + getApp(context, app) + getVersion(version);
	}

	// Return 'fb' link
	public static String getShortLinkFacebook(Context context, int app, int version) {
		return "http://www.applinks.example/fb/links/aledflashmail/" + getStore() + getApp(context, app) + getVersion(version);
	}
	
	// Get current store
	private static String getStore() {
		// Unknown store codes fall back to the Google Play code.
		String store = "a";
		
		switch (GarmevioApp.getAppContext().getAppStore().getStore()) {
		case AppStore.STORE_GOOGLE_PLAY: store = "a"; break;
		case AppStore.STORE_AMAZON_APPSTORE: store = "amz"; break;
		case AppStore.STORE_SAMSUNG_APPS: store = "sam"; break;
		case AppStore.STORE_TSTORE: store = "tst"; break;
		}
		return store;
	}
	
	// Get application part of link (e.g. ledflash)
	private static String getApp(Context context, int app) {
		String platform = "";
		
		// Check applications id
		// And add to link
		switch (app) {
		case AppLinks.APP_HOROSCOPE: platform = "horoscope"; break;
		case AppLinks.APP_FLASHLIGHT: platform = "ledflash"; break;
		case AppLinks.APP_BATTERY: platform = "battery"; break;
		case AppLinks.APP_CONVERTER: platform = "converter"; break;
		// APP_ALARMCLOCK and unknown apps add an empty part.
		case AppLinks.APP_SAFESLEEP: platform = "sleep"; break;
		case AppLinks.APP_BLOCKS: platform = "blocks"; break;
		}

		return platform;
	}
	
	// Version of link
	private static String getVersion(int version) {
		// Add package flavor
		String flavor = "";
		switch (version) {
		case AppLinks.VERSION_FREE: flavor = "free"; break;
		case AppLinks.VERSION_PRO: flavor = "pro"; break;
		case AppLinks.LINK_SHARE_FREE:
		// Every value other than free or pro, including LINK_FACEBOOK, maps to "mail".
		default: flavor = "mail";
		}
		return flavor;
	}

}
