// Stand-in for the Facebook Android SDK native share dialog (com.facebook.widget.FacebookDialog).
// The native dialog needs the Facebook app, which is never installed here: build() throws
// FacebookException, so callers take their web path.
package com.facebook.widget;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookException;

public class FacebookDialog
{
	private static final String EXTRA_COMPLETION_GESTURE = "com.facebook.platform.extra.COMPLETION_GESTURE";
	private static final String NO_APP = "The Facebook app is not installed: the native share dialog is not available";

	private FacebookDialog()
	{
	}

	public PendingCall present()
	{
		// The SDK launches the Facebook app and returns the call to track; this always throws.
		throw new FacebookException(NO_APP);
	}

	public static String getNativeDialogCompletionGesture(Bundle result)
	{
		return result.getString(EXTRA_COMPLETION_GESTURE);
	}

	/** A native dialog call waiting for its activity result. */
	public static class PendingCall
	{
		private PendingCall()
		{
		}
	}

	public interface Callback
	{
		void onComplete(PendingCall pendingCall, Bundle data);

		void onError(PendingCall pendingCall, Exception error, Bundle data);
	}

	public static class ShareDialogBuilder
	{
		private final Activity mActivity;

		public ShareDialogBuilder(Activity activity)
		{
			mActivity = activity;
		}

		// The post's fields would go to the Facebook app, which is not here.
		public ShareDialogBuilder setName(String name)
		{
			return this;
		}

		public ShareDialogBuilder setLink(String link)
		{
			return this;
		}

		public ShareDialogBuilder setDescription(String description)
		{
			return this;
		}

		public ShareDialogBuilder setPicture(String pictureUrl)
		{
			return this;
		}

		public FacebookDialog build()
		{
			throw new FacebookException(NO_APP);
		}
	}
}
