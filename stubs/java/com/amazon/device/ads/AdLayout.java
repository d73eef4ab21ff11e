// Stand-in for the Amazon Mobile Ads SDK banner view (com.amazon.device.ads.AdLayout). No ad
// network is reached here: every load reports NO_FILL to the listener, posted on the main Looper
// like a network answer, and the view stays empty.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad
{
	private AdSize mAdSize;
	private AdListener mListener;

	public AdLayout(Activity activity, AdSize adSize)
	{
		super(activity);
		mAdSize = adSize;
	}

	public void setListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdTargetingOptions options)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mListener != null)
				{
					mListener.onAdFailedToLoad(AdLayout.this,
							new AdError(AdError.ErrorCode.NO_FILL, "No ad found"));
				}
			}
		});
	}

	public void destroy()
	{
		mListener = null;
	}
}
