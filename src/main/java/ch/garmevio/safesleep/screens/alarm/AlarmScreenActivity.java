/*
 * Adds billing and a mediated ad banner to the alarm screen. The base onCreate calls initBilling,
 * which sets up the billing manager and the ad container. onResume and onPause then show or hide
 * the ads only when nothing has been purchased. Each change also moves the dismiss button so it
 * sits above the banner or at the bottom of the screen.
 */
package ch.garmevio.safesleep.screens.alarm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.iab.AdsAware;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreBillingManager;
import ch.garmevio.safesleep.R;

import java.util.HashMap;
import java.util.Map;

/**
 * UI for full screen alarm with buttons for Snooze/Dismiss, ad banner,
 * current time, current date, timer and information of current snooze
 * repeat number.
 */

public class AlarmScreenActivity extends BaseAlarmScreenActivity implements
		AdsAware {
	private PlayStoreBillingManager mBillingManager;
	private ViewGroup mForAdMediation;
	private Button mBtnAlarmDismiss;
	/**
	 * Turns the show flag into a View visibility constant for showAds.
	 */
	private static Map<Boolean, Integer> sVisibilityMap = new HashMap<Boolean, Integer>();
	private RelativeLayout.LayoutParams params;
	static {
		sVisibilityMap.put(true, View.VISIBLE);
		sVisibilityMap.put(false, View.GONE);
	}

	@Override
	public void initBilling() {
		
		// These are this class's own fields; the base class keeps separate private references to
		// the same views.
		mBtnAlarmDismiss = (Button) findViewById(R.id.mBtnAlarmDismiss);
		params = (RelativeLayout.LayoutParams)findViewById(R.id.mBtnAlarmDismiss).getLayoutParams();

		mBillingManager = new PlayStoreBillingManager(this);
		mBillingManager.init();

		mForAdMediation = (ViewGroup)findViewById(R.id.mForAdMediation);
		AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);
	}

	@Override
	protected void onResume() {
		super.onResume();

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

		// Runs after super.onDestroy, so the base class's alarm cleanup happens first.
		mBillingManager.dispose();
	}

	@Override
	public void showAds(boolean show) {
		Integer visibility = sVisibilityMap.get(show);
		mForAdMediation.setVisibility(visibility);
		setLayoutParams(visibility);
	}
	
	private void setLayoutParams(int visibility) {
		// addRule with 0 removes a rule, so each case clears the other case's anchor. Visibilities
		// other than GONE and VISIBLE keep the current rules but still reassign the params.
		switch (visibility) {
		case View.GONE:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			params.addRule(RelativeLayout.ABOVE, 0);
			break;
		case View.VISIBLE:
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			params.addRule(RelativeLayout.ABOVE, R.id.mForAdMediation);
			break;
		}
		mBtnAlarmDismiss.setLayoutParams(params);
	}

}
