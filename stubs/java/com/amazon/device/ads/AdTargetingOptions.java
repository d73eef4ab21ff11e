// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdTargetingOptions): targeting
// for a load; the project sets none.
package com.amazon.device.ads;

public class AdTargetingOptions
{
}
