/*
 * Amazon banner adapter for the newer Google Play services custom-event banner API. A request is
 * served only when the store is Amazon and the context is an Activity; otherwise it fails at once
 * with the invalid-request code. Amazon load errors are translated into AdRequest error codes,
 * expand maps to click and collapse or dismiss to close. onPause and onResume do nothing, and
 * onDestroy destroys and clears the cached layout.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import ch.garmevio.common.app.GarmevioApp;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class AmazonCustomEventGPS implements CustomEventBanner {

	private AdLayout adLayout;

	@SuppressWarnings("deprecation")
	private AdLayout getAdLayout(final Activity pActivity) {
		// One layout per adapter instance, created from the first request's activity and reused
		// until onDestroy.
		if (adLayout == null) {
			adLayout = new AdLayout(pActivity, AdSize.SIZE_320x50);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			adLayout.setLayoutParams(layoutParams);
		}
		return adLayout;
	}

	@Override
	public void onDestroy() {
		if (adLayout != null) {
			adLayout.destroy();
			adLayout = null;
		}
	}

	@Override public void onPause() {}

	@Override public void onResume() {}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener listener, String serverParameter, com.google.android.gms.ads.AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras)
	{
		// The AdLayout needs an Activity, so a non-Activity context such as the application
		// context takes the failure branch.
		if (GarmevioApp.getAppContext().getAppStore().isAmazonStore() && (context instanceof Activity)) {
			AdRegistration.setAppKey(serverParameter);
			AdLayout adLayout = getAdLayout((Activity)context);
			adLayout.setListener(new AdListener() {

				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) {
					listener.onAdLoaded(adLayout);
				}

				@Override
				public void onAdFailedToLoad(Ad ad, AdError error) {
					// -1 stays for any Amazon code not listed below. Example: NETWORK_TIMEOUT
					// becomes ERROR_CODE_NETWORK_ERROR, the same as NETWORK_ERROR.
					int adMobError = -1;
					switch (error.getCode()) {
						case NETWORK_ERROR: { adMobError = AdRequest.ERROR_CODE_NETWORK_ERROR; break; }
						case NETWORK_TIMEOUT: { adMobError = AdRequest.ERROR_CODE_NETWORK_ERROR; break; }
						case NO_FILL: { adMobError = AdRequest.ERROR_CODE_NO_FILL; break; }
						case INTERNAL_ERROR: { adMobError = AdRequest.ERROR_CODE_INTERNAL_ERROR; break; }
						case REQUEST_ERROR: { adMobError = AdRequest.ERROR_CODE_INVALID_REQUEST; break; }
					}
					listener.onAdFailedToLoad(adMobError);
					Log.e(AmazonCustomEventGPS.this.getClass().getSimpleName(), error.getMessage());
				}

				@Override
				public void onAdExpanded(Ad ad) {
					// An Amazon expand is reported as a click.
					listener.onAdClicked();
				}

				@Override
				public void onAdCollapsed(Ad ad) {
					listener.onAdClosed();
				}

				@Override
				public void onAdDismissed(Ad ad) {
					listener.onAdClosed();
				}
			});
			AdTargetingOptions adOptions = new AdTargetingOptions();
			adLayout.loadAd(adOptions);

		} else {
			// The invalid-request code covers both a non-Amazon store and a non-Activity context.
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
		}
	}
}
