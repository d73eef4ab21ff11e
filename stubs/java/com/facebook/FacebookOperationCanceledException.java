// Stand-in for the Facebook Android SDK (com.facebook.FacebookOperationCanceledException): the
// user cancelled a dialog. Made without a message, so toString() is the bare class name, which
// ShareHelper compares.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException
{
	public FacebookOperationCanceledException()
	{
		super();
	}
}
