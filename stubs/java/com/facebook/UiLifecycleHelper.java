// Stand-in for the Facebook Android SDK (com.facebook.UiLifecycleHelper): follows the activity
// lifecycle for Facebook dialogs. It keeps the pending native dialog call and reports it when the
// activity result comes; with no Facebook app here no native dialog is ever presented.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper
{
	private final Activity mActivity;
	private final Session.StatusCallback mCallback;
	private FacebookDialog.PendingCall mPendingCall;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback)
	{
		mActivity = activity;
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState)
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onSaveInstanceState(Bundle outState)
	{
	}

	public void onDestroy()
	{
	}

	public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall)
	{
		mPendingCall = pendingCall;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data, FacebookDialog.Callback callback)
	{
		if (mPendingCall != null)
		{
			FacebookDialog.PendingCall call = mPendingCall;
			mPendingCall = null;
			// Never calls onError, which the SDK uses for a failed dialog.
			callback.onComplete(call, data != null && data.getExtras() != null ? data.getExtras() : new Bundle());
		}
	}
}
