// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads.AdRequest): the error codes
// a failed load reports and the request builder.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	public static final String DEVICE_ID_EMULATOR = "EMULATOR";

	private AdRequest()
	{
	}

	public static final class Builder
	{
		/** Test devices only change what a real ad server sends; no server is asked here. */
		public Builder addTestDevice(String deviceId)
		{
			return this;
		}

		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
