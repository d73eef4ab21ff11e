// Stand-in for the Facebook Android SDK sign-in session (com.facebook.Session). There is no
// Facebook service here: opening the active session succeeds at once without a real sign-in, and
// the callback hears OPENED.
package com.facebook;

import android.app.Activity;

public class Session
{
	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback)
	{
		Session session = new Session();
		sActiveSession = session;
		// Opened at once; the SDK first needs a sign-in.
		session.mState = SessionState.OPENED;
		if (callback != null)
		{
			callback.call(session, session.mState, null);
		}
		return session;
	}

	public static Session getActiveSession()
	{
		return sActiveSession;
	}

	public boolean isOpened()
	{
		return mState == SessionState.OPENED;
	}
}
