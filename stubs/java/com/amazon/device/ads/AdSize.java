// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdSize): the banner size.
package com.amazon.device.ads;

public final class AdSize
{
	public static final AdSize SIZE_320x50 = new AdSize(320, 50);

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
