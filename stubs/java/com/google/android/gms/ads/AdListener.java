// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdListener), which is not
// served here. The project overrides these callbacks; the defaults do nothing.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}
}
