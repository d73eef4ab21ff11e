// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.InterstitialAd). A load reports
// NO_FILL to the listener set at the time the answer comes (posted on the main Looper); showAd
// has nothing to show.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad
{
	private final Activity mActivity;
	private AdListener mListener;

	public InterstitialAd(Activity activity)
	{
		mActivity = activity;
	}

	public void setListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onAdFailedToLoad(InterstitialAd.this,
							new AdError(AdError.ErrorCode.NO_FILL, "No ad found"));
				}
			}
		});
	}

	public void showAd()
	{
	}
}
