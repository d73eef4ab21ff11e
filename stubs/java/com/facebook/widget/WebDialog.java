// Stand-in for the Facebook Android SDK web feed dialog (com.facebook.widget.WebDialog). There is
// no Facebook site here: the dialog is a plain AlertDialog showing the post's name, description
// and link. Share reports values holding a "post_id"; Cancel (or Back) reports a
// FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;

public class WebDialog extends AlertDialog
{
	private static int sPostCount;

	private final OnCompleteListener mListener;

	public interface OnCompleteListener
	{
		void onComplete(Bundle values, FacebookException error);
	}

	private WebDialog(Context context, Bundle params, OnCompleteListener listener)
	{
		super(context);
		mListener = listener;
		setTitle(params.getString("name"));
		setMessage(params.getString("description") + "\n" + params.getString("link"));
		setButton(BUTTON_POSITIVE, "Share", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Bundle values = new Bundle();
				// The id comes from a local counter ("0_1", "0_2" and so on), whereas the real
				// dialog passes on the id Facebook gives the new post.
				values.putString("post_id", "0_" + (++sPostCount));
				report(values, null);
			}
		});
		setButton(BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				report(null, new FacebookOperationCanceledException());
			}
		});
		setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				report(null, new FacebookOperationCanceledException());
			}
		});
	}

	private void report(Bundle values, FacebookException error)
	{
		if (mListener != null)
		{
			mListener.onComplete(values, error);
		}
	}

	public static class FeedDialogBuilder
	{
		private final Context mContext;
		private final Session mSession;
		private final Bundle mParams;
		private OnCompleteListener mListener;

		public FeedDialogBuilder(Context context, Session session, Bundle params)
		{
			mContext = context;
			// The session is kept but never read in this stub; the real builder uses it to
			// authorize the feed request.
			mSession = session;
			mParams = params;
		}

		public FeedDialogBuilder setOnCompleteListener(OnCompleteListener listener)
		{
			mListener = listener;
			return this;
		}

		public WebDialog build()
		{
			return new WebDialog(mContext, mParams, mListener);
		}
	}
}
