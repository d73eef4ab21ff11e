/*
 * Static lifecycle hooks shared by the base activity classes: start opens a FlurryManager session
 * for this app, stop ends it, resume registers the HockeyAppManager crash handler, and create
 * loads AsyncTask.
 */
package ch.garmevio.common.activities;

import android.app.Activity;
import android.os.Bundle;

import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.HockeyAppManager;

public class SMTActivitiesHelper
{
	protected static void onStart(Activity pContext)
	{
		FlurryManager.startSession(pContext, AppLinks.getThisApp());
	}

	protected static void onStop(Activity pContext)
	{
		FlurryManager.endSession(pContext);
	}

	protected static void onResume(Activity pContext)
	{
		HockeyAppManager.registerCrashManager(pContext, AppLinks.getThisApp());
	}

	protected static void onCreate(Activity pContext, Bundle pSavedInstanceState)
	{
		// make sure the AsyncTask class gets loaded here
		try {
			// Any Throwable from loading is ignored, so activity creation never fails here.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ex) {
			// ignore
		}
	}


}
