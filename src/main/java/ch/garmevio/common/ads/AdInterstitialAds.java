package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ch.garmevio.common.app.GarmevioApp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Singleton class that can be used to show interstitial ads in any activity. Simple usage as follows:
 *
 * 1. In the (main) activity's onCreate method, call INSTANCE.prepareInterstitial(this);
 * 2. At the appropriate moment, when you want to show the add, call if (INSTANCE.isLoaded()) { INSTANCE.show(); }
 */

public enum AdInterstitialAds {

	INSTANCE;

	private static final String METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID = "ADMOB_MEDIATION_INTERSTITIAL_ID";

	private InterstitialAd mInterstitialAd;
	private LoadingState mLoadingState = LoadingState.IDLE;
	private enum LoadingState {LOADING, IDLE };

	/**
	 * Reads the interstitial ad unit id from manifest meta-data. A missing key throws Error, which
	 * the NameNotFoundException handler does not catch, so the app stops.
	 */
	private String getAdMobMediationId(Context pContext)
	{
		String mediation_id = "";
		try
		{
			ApplicationInfo ai = pContext.getPackageManager().getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null && metaData.containsKey(METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID))
			{
				mediation_id = metaData.getString(METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID);
			}else{
				throw new Error("Manifest misses "+ METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID+ " meta-data tag");
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// Errr, should never happen, we look up metadata of our own app
		}
		return mediation_id;
	}

	public void prepareInterstitial(Activity activity){
		mInterstitialAd = new InterstitialAd(activity);
		// The id is read through the application context, while the ad itself is bound to the
		// given activity.
		mInterstitialAd.setAdUnitId(getAdMobMediationId(GarmevioApp.getAppContext()));
		AdRequest adRequest = new AdRequest.Builder().build();
		// Set the AdListener.
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				// Success and failure both return the state to IDLE, so isLoading() is true only
				// while a request is in flight.
				mLoadingState = LoadingState.IDLE;
			}

			@Override
			public void onAdFailedToLoad(int errorcode)
			{
				mLoadingState = LoadingState.IDLE;
				super.onAdFailedToLoad(errorcode);
			}

			@Override
			public void onAdOpened()
			{
				super.onAdOpened();
			}

		});
		// The state is set before loadAd, so a callback that fires at once still leaves IDLE as
		// the final value.
		mLoadingState = LoadingState.LOADING;
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Returns false before prepareInterstitial has run, since the ad is still null then.
	 */
	public boolean isLoaded() {
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	public boolean isLoading() {
		return mLoadingState == LoadingState.LOADING;
	}
	public void show()
	{
		mInterstitialAd.show();
	}

}
