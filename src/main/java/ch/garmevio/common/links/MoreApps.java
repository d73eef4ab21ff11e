package ch.garmevio.common.links;

public class MoreApps {

	// URL of the more-apps list; the caller fills the placeholders:
	// "##" locale (e.g. "de-CH"), "$bra" manufacturer, "$dev" model, "$api" API level
	public static String getMoreAppsUrl() {
		// Each placeholder appears once, so one replace per placeholder fills the URL.
		return "http://www.vendor.example/moreapps/moreapps_##.txt?brand=$bra&device=$dev&api=$api";
	}

}
