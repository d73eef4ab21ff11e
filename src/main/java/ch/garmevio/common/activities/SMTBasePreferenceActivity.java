/*
 * PreferenceActivity base that, after each superclass lifecycle call, forwards onCreate, onStart,
 * onResume and onStop to SMTActivitiesHelper, so settings screens get session and crash tracking
 * just by extending it.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SMTBasePreferenceActivity extends PreferenceActivity
{
	@Override
	protected void onStart()
	{
		super.onStart();
		SMTActivitiesHelper.onStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		SMTActivitiesHelper.onStop(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		SMTActivitiesHelper.onResume(this);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState)
	{
		super.onCreate(pSavedInstanceState);
		SMTActivitiesHelper.onCreate(this, pSavedInstanceState);
	}
}
