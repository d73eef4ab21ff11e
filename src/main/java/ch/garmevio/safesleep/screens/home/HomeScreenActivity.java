/*
 * Adds in-app billing and ads to the home screen. initIab creates the Play Store billing manager,
 * starts its inventory query and hands the ad container to the mediation singleton. Ads are shown
 * and the mediation is resumed or paused only while nothing has been purchased. Activity results
 * go to the billing manager first.
 */
package ch.garmevio.safesleep.screens.home;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.iab.AdsAware;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreBillingManager;
import ch.garmevio.safesleep.R;

public class HomeScreenActivity extends BaseHomeScreenActivity implements AdsAware {

	private PlayStoreBillingManager mBillingManager;
	private ViewGroup mForAdMediation;
	
    @Override
    protected void onResume() {
    	super.onResume();
    	// Runs after the base onResume, so the panel state is rebuilt before the ad container is
    	// shown.
    	if (!PurchaseStateManager.INSTANCE.isPurchased()) {
    		AdMediationSingleton.INSTANCE.onResume(mForAdMediation);
    		showAds(true);
    	}
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	if (!PurchaseStateManager.INSTANCE.isPurchased()) {
    		AdMediationSingleton.INSTANCE.onPause(mForAdMediation);
    		showAds(false);
    	}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// initIab runs only in root instances, because the base onCreate returns early otherwise,
		// so only a root instance has a billing manager to dispose.
		if (isTaskRoot())
			mBillingManager.dispose();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass gets the result only when a billing manager exists and did not handle the
		// request.
		if (mBillingManager != null && !mBillingManager.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void showAds(boolean show) {
		mForAdMediation.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void initIab() {
		mBillingManager = new PlayStoreBillingManager(this);
		mBillingManager.init();
	    mBillingManager.startInventoryQuerying();
		
	    mForAdMediation = (ViewGroup) findViewById(R.id.mForAdMediation);
	    AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);
	}
	
}
