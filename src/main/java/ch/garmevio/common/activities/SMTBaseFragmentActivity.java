package ch.garmevio.common.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * FragmentActivity (support library) counterpart of SMTBaseActivity. Its hooks must stay in step
 * with the other base classes.
 */
public class SMTBaseFragmentActivity extends FragmentActivity
{
	@Override
	protected void onStart()
	{
		// Each hook calls super first and then SMTActivitiesHelper. The other base classes must
		// keep the same order.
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
