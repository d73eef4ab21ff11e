package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.SignatureManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fake mediation service for garmevio apps
 */
public enum AdMediationSingleton
{
	/**
	 * App-wide banner holder. The AdView belongs to the activity that last resumed with the ad
	 * container. The buy-pro view stands in for the banner until an ad loads, and while the user
	 * is inactive.
	 */
	INSTANCE;

	private static final String METADATA_KEY_ADMOB_MEDIATION_ID = "ADMOB_MEDIATION_ID";
	/**
	 * Kept in default shared preferences, so the last attempt time persists across process
	 * restarts.
	 */
	private static final String AD_RECEIVED_TIME_PROPERTY = "lastAdReceivedAttemptTime";

	private boolean mInPauseState = true;
	private boolean mAdWasLoaded;
	private AdView mAdView;
	private CustomBuyProView mCustomBuyProView;
	private Timer mAdCheckTimer;
	private boolean mInactivityState;

	/**
	 * Runs on the Timer thread, so it posts to the UI thread and checks the pause and inactivity
	 * flags there before touching views.
	 */
	private class CheckAdUpdatingTimerTask extends TimerTask
	{
		final Activity mActivity;

		public CheckAdUpdatingTimerTask(final Activity pActivity)
		{
			mActivity = pActivity;
		}

		@Override
		public void run()
		{
			mActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (!mInPauseState && !mInactivityState) {
						checkAdUpdating(mActivity);
					}
				}
			});
		}
	}

	/**
	 * Creates the AdView for this activity and starts its first load right away. Later calls from
	 * the same activity reuse it; another activity gets its own, so no finished one is kept.
	 */
	private void getAdView(final Activity activity)
	{
		if (mAdView == null || mAdView.getContext() != activity)
		{
			mAdWasLoaded = false;
			mAdView = new AdView(activity);
			mAdView.setAdUnitId(getAdMobMediationId(activity));
			mAdView.setAdSize(AdSize.BANNER);

			mAdView.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					long time = System.currentTimeMillis();
					// Success and failure both record the attempt time, so checkAdUpdating waits
					// the full trigger after either outcome.
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(AD_RECEIVED_TIME_PROPERTY, time).apply();
					mAdWasLoaded = true;
					// Needs mCustomBuyProView, which onCreate sets, to exist before an ad arrives.
					// While the user is inactive the banner is hidden, so buy-pro stays shown.
					if (!mInactivityState)
						mCustomBuyProView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAdFailedToLoad(int errorcode)
				{
					long time = System.currentTimeMillis();
					PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(AD_RECEIVED_TIME_PROPERTY, time).apply();
				}

			});
			mAdView.loadAd(generateAdRequest());
		}
	}

	private String getAdMobMediationId(Context pContext)
	{
		String mediation_id = "";
		try
		{
			ApplicationInfo ai = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.containsKey(METADATA_KEY_ADMOB_MEDIATION_ID))
			{
				mediation_id = metaData.getString(METADATA_KEY_ADMOB_MEDIATION_ID);
			}else{
				throw new Error("Manifest misses "+ METADATA_KEY_ADMOB_MEDIATION_ID+ " meta-data tag");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Errr, should never happen, we look up metadata of our own app
		}
		return mediation_id;
	}

	private void cancelAdTimer()
	{
		if (mAdCheckTimer != null)
		{
			mAdCheckTimer.cancel();
			mAdCheckTimer = null;
		}
	}
	/**
	 * The 75 s trigger is longer than the 30 s check interval. After an attempt at 0 s, the checks
	 * at 30 s and 60 s pass and the check at 90 s reloads.
	 */
	private static final long AD_RECEIVED_RESTART_TIME_TRIGGER = 75 * 1000; // 75 seconds
	private void checkAdUpdating(final Activity pActivity)
	{
		// if the ad wasn't reloaded, then let's reload it!
		long lastAdReceivedTime = PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext()).getLong(AD_RECEIVED_TIME_PROPERTY, 0);
		long curTime = System.currentTimeMillis();

		if ((curTime - lastAdReceivedTime) > AD_RECEIVED_RESTART_TIME_TRIGGER)
		{
			AdRequest adRequest = generateAdRequest();
			getAdView(pActivity);
			mAdView.loadAd(adRequest);
		}
	}

	private static final long AD_CHECK_INTERVAL = 30 * 1000; // 30 seconds

	private void startAdCheckTimer(final Activity pActivity)
	{
		if (mAdCheckTimer == null)
		{
			mAdCheckTimer = new Timer();
			// Delay 0 runs the first check immediately. The null guard keeps only one timer
			// running.
			mAdCheckTimer.scheduleAtFixedRate(new CheckAdUpdatingTimerTask(pActivity), 0, AD_CHECK_INTERVAL);
		}
	}

	private static AdRequest generateAdRequest()
	{

		AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
		// The emulator is always a test device. The extra devices are added only when
		// SignatureManager.isDebug() holds.
		if (SignatureManager.isDebug()) {
			builder.addTestDevice("7F0CE3FE9924D3D6370495FE7024DE9E").
					addTestDevice("BB996C0CE34B7FB2B05D36683A35CDB6").
					addTestDevice("61AB9384B02DCF56C93197BD7C004386");
		}
		return builder.build();
	}

	/**
	 * Compares identity against direct children only.
	 */
	private boolean adViewIsAdded(ViewGroup pForAdMediation, final View pAdView)
	{
		int cnt = pForAdMediation.getChildCount();
		for (int i = cnt - 1; i >= 0; i--)
		{
			View view = pForAdMediation.getChildAt(i);
			if (view == pAdView)
				return true;
		}
		return false;
	}

	/**
	 * Rebuilds the buy-pro view and re-runs onCreate and onResume on the given container. The
	 * AdView's previous parent is emptied of all its children.
	 */
	public void onConfigurationChanged(ViewGroup pForAdMediation)
	{
		mCustomBuyProView.onPause();
		getAdView((Activity) pForAdMediation.getContext());

		ViewParent adViewParent = mAdView.getParent();
		if (adViewParent != null && adViewParent instanceof ViewGroup)
		{
			((ViewGroup)adViewParent).removeAllViews();
		}
		pForAdMediation.setVisibility(View.VISIBLE);
		onCreate(pForAdMediation);
		onResume(pForAdMediation);
	}
	/**
	 * Requires onCreate and a getAdView call beforehand, since both views are dereferenced.
	 */
	public void onInactivity()
	{
		mInactivityState = true;
		cancelAdTimer();
		mCustomBuyProView.setVisibility(View.VISIBLE);
		mAdView.setVisibility(View.INVISIBLE);
	}

	/**
	 * The buy-pro view stays visible as long as no ad has loaded yet.
	 */
	public void onUserInteraction(ViewGroup pForAdMediation)
	{
		mInactivityState = false;
		if (mAdWasLoaded) {
			mCustomBuyProView.setVisibility(View.INVISIBLE);
		}
		mAdView.setVisibility(View.VISIBLE);
		startAdCheckTimer((Activity) (pForAdMediation.getContext()));
	}

	public void onCreate(ViewGroup pForAdMediation)
	{
		mCustomBuyProView = new CustomBuyProView(pForAdMediation.getContext());
		removeFromParentAndAddToViewGroup(pForAdMediation, mCustomBuyProView);
	}

	public void onPause(ViewGroup pForAdMediation)
	{
		// The flag also blocks a tick that was already posted to the UI thread before the timer
		// was cancelled.
		mInPauseState = true;
		cancelAdTimer();
		mAdView.pause();
		pForAdMediation.setVisibility(View.INVISIBLE);
		pForAdMediation.removeView(mAdView);
		mCustomBuyProView.onPause();
	}

	public void onResume(ViewGroup pForAdMediation)
	{
		mInPauseState = false;
		pForAdMediation.setVisibility(View.VISIBLE);
		getAdView((Activity) pForAdMediation.getContext());

		if (!INSTANCE.adViewIsAdded(pForAdMediation, mAdView))
		{
			// Check if the AdView is already registered to avoid
			// java.lang.IllegalStateException: The specified child already has a parent. You must call removeView() on the child's parent first
			removeFromParentAndAddToViewGroup(pForAdMediation, mAdView);

		}
		// Resuming while inactive keeps the banner hidden and the fallback shown.
		mAdView.setVisibility(mInactivityState ? View.INVISIBLE : View.VISIBLE);
		// Buy-pro shows when no ad has loaded yet or the user is inactive.
		mCustomBuyProView.setVisibility(!mAdWasLoaded || mInactivityState ? View.VISIBLE : View.INVISIBLE);
		mAdView.resume();
		startAdCheckTimer((Activity) (pForAdMediation.getContext()));
		mCustomBuyProView.onResume();
	}

	/**
	 * Detaching first avoids the IllegalStateException thrown for a child that already has a
	 * parent.
	 */
	private static void removeFromParentAndAddToViewGroup(final ViewGroup pDst, final View pV)
	{
		removeFromParent(pV);
		pDst.addView(pV);
	}

	private static void removeFromParent(final View pV)
	{
		ViewParent vp = pV.getParent();
		if (vp != null && vp instanceof ViewGroup)
		{
			((ViewGroup) vp).removeView(pV);
		}
	}
}
