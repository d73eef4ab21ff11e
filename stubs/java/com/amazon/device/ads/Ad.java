// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.Ad): what a listener callback
// names as its source.
package com.amazon.device.ads;

public interface Ad
{
}
