// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdProperties): details of a loaded
// ad. No ad loads here, so none is ever made.
package com.amazon.device.ads;

public final class AdProperties
{
	private AdProperties()
	{
	}
}
