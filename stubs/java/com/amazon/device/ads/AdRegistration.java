// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdRegistration): keeps the app
// key the project sets.
package com.amazon.device.ads;

public final class AdRegistration
{
	private static String sAppKey;

	private AdRegistration()
	{
	}

	public static void setAppKey(String appKey)
	{
		sAppKey = appKey;
	}
}
