// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdSize): the banner size.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int mWidth;
	private final int mHeight;

	private AdSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	@Override
	public String toString()
	{
		return mWidth + "x" + mHeight;
	}
}
