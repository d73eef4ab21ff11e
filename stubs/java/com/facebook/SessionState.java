// Stand-in for the Facebook Android SDK (com.facebook.SessionState): the states a session passes.
package com.facebook;

public enum SessionState
{
	CREATED, OPENED
}
