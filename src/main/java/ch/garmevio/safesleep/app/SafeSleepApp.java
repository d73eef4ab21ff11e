/*
 * Each hook returns a fixed value or a new object on every call. Billing goes through Google Play
 * with the pro sku, and ads stay enabled until PurchaseStateManager reports the purchase.
 */
package ch.garmevio.safesleep.app;

import java.util.Arrays;
import java.util.List;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.iab.AbstractBillingActivity;
import ch.garmevio.common.iab.IabDetails;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.PlayStoreBillingActivity;
import ch.garmevio.common.iab.playstore.PlayStoreIabDetails;
import ch.garmevio.common.tools.AppStore;
import ch.garmevio.safesleep.R;

/**
 * The SafeSleep application: fills the shared library's app hooks for the Google Play build.
 */
public class SafeSleepApp extends GarmevioApp {

	private static final String IAB_SKU_PRO = "safesleep_pro";
	/**
	 * The request code of the purchase flow, handed over inside PlayStoreIabDetails.
	 */
	private static final int IAB_REQUEST_CODE = 10001;

	@Override
	public boolean isIabSupported() {
		return true;
	}

	@Override
	public boolean adsEnabled() {
		return !PurchaseStateManager.INSTANCE.isPurchased();
	}

	@Override
	public String getSharePictureURL() {
		return "http://www.vendor.example/appicons/safesleep.png";
	}

	@Override
	public IabDetails getIabDetails() {
		// The application key is read from a string resource, and a new details object is built on
		// each call.
		return new PlayStoreIabDetails(IAB_SKU_PRO, getString(R.string.iab_application_key), IAB_REQUEST_CODE);
	}

	@Override
	public AppStore getAppStore() {
		return new AppStore() {
			@Override
			public int getStore() {
				return STORE_GOOGLE_PLAY;
			}
		};
	}

	@Override
	public String[] getTeam() {
		// A new array is built on each call, so a caller changing it does not affect later calls.
		return new String[] { VADIM, OLEG, CRISTINA, SANTIAGO, VALENTIN };
	}

	@Override
	public List<String> getProFeaturesAppSpecific() {
		// Arrays.asList gives a fixed-size list, so adding to it throws.
		return Arrays.asList(getString(R.string.pro_feature_unlimited_profiles));
	}

	@Override
	public Class<? extends AbstractBillingActivity> getBillingActivity() {
		return PlayStoreBillingActivity.class;
	}

}
