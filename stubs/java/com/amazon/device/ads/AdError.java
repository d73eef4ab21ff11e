// Stand-in for the Amazon Mobile Ads SDK (com.amazon.device.ads.AdError): why a load failed.
package com.amazon.device.ads;

public final class AdError
{
	public enum ErrorCode
	{
		NETWORK_ERROR, NETWORK_TIMEOUT, NO_FILL, INTERNAL_ERROR, REQUEST_ERROR
	}

	private final ErrorCode mCode;
	private final String mMessage;

	AdError(ErrorCode code, String message)
	{
		mCode = code;
		mMessage = message;
	}

	public ErrorCode getCode()
	{
		return mCode;
	}

	public String getMessage()
	{
		return mMessage;
	}
}
