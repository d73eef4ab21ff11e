// Stand-in for the Facebook Android SDK (com.facebook.FacebookException), which is not served
// here: the error a Facebook call reports.
package com.facebook;

public class FacebookException extends RuntimeException
{
	public FacebookException()
	{
		super();
	}

	public FacebookException(String message)
	{
		super(message);
	}
}
