/*
 * Adapts the Amazon ad library to the older AdMob custom-event interfaces for both banners and
 * interstitials. When the app store reports Amazon, each request sets the Amazon app key from the
 * server parameter, reuses one cached ad object per instance, loads it, and relays Amazon listener
 * events to the AdMob listener. On any other store it reports failure at once. The interstitial
 * cached by requestInterstitialAd is the one showInterstitial shows, so a request must come first.
 * destroy releases only the banner layout.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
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
import com.amazon.device.ads.InterstitialAd;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

public class AmazonCustomEventBanner implements CustomEventBanner, CustomEventInterstitial {

	private AdLayout adLayout;
	private InterstitialAd mInterstitialAd;

	@SuppressWarnings("deprecation")
	private AdLayout getAdLayout(final Activity pActivity) {
		// Built once with the activity of the first request; later requests reuse it, even from
		// another activity, until destroy clears it.
		if (adLayout == null) {
			adLayout = new AdLayout(pActivity, AdSize.SIZE_320x50);
			// Full width, content height, pinned to the bottom center of a FrameLayout parent.
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			adLayout.setLayoutParams(layoutParams);
		}
		return adLayout;
	}

	private InterstitialAd getInterstitialAd(final Activity pActivity){
		if (mInterstitialAd == null) {
			mInterstitialAd = new InterstitialAd(pActivity);
		}
		return mInterstitialAd;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void destroy() {
		if (adLayout != null) {
			// Only the banner is released here; mInterstitialAd stays cached.
			adLayout.destroy();
			adLayout = null;
		}
	}

	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
	                            final Activity activity,
	                            final String label,
	                            final String serverParameter,
	                            final com.google.ads.AdSize adSize,
	                            final MediationAdRequest mediationAdRequest,
	                            final Object customEventExtra) {
		if (GarmevioApp.getAppContext().getAppStore().isAmazonStore()) {
			// The mediation server parameter serves as the Amazon app key and is set before the
			// layout is created or loaded.
			AdRegistration.setAppKey(serverParameter);
			// This local shadows the field but holds the same cached object; the listener below
			// captures it to hand to onReceivedAd.
			AdLayout adLayout = getAdLayout(activity);
			adLayout.setListener(new AdListener() {

				@Override
				public void onAdLoaded(Ad ad, AdProperties adProperties) {
					listener.onReceivedAd(adLayout);
				}

				@Override
				public void onAdFailedToLoad(Ad ad, AdError error) {
					listener.onFailedToReceiveAd();
					Log.e(AmazonCustomEventBanner.this.getClass().getSimpleName(), error.getMessage());
				}

				@Override
				public void onAdExpanded(Ad ad) {
					// An Amazon expand is reported to AdMob as a click.
					listener.onClick();
				}

				@Override
				public void onAdCollapsed(Ad ad) {
					listener.onDismissScreen();
				}

				@Override
				public void onAdDismissed(Ad ad) {
					listener.onDismissScreen();
				}
			});
			AdTargetingOptions adOptions = new AdTargetingOptions();
			adLayout.loadAd(adOptions);

		} else {
			// Reports failure without touching the Amazon library at all.
			listener.onFailedToReceiveAd();
		}
	}

	@Override
	public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener,
	                                  final Activity activity,
	                                  final String label,
	                                  final String serverParameter,
	                                  final MediationAdRequest mediationAdRequest,
	                                  final Object customEventExtra) {
		if (GarmevioApp.getAppContext().getAppStore().isAmazonStore()) {
			AdRegistration.setAppKey(serverParameter);
			InterstitialAd iAd = getInterstitialAd(activity);
			iAd.loadAd();
			iAd.setListener(new AdListener(){
				@Override
				public void onAdLoaded(final Ad ad, final AdProperties adProperties)
				{
					customEventInterstitialListener.onReceivedAd();
				}

				@Override
				public void onAdFailedToLoad(final Ad ad, final AdError adError)
				{
					customEventInterstitialListener.onFailedToReceiveAd();
				}

				@Override
				public void onAdExpanded(final Ad ad)
				{
					// Expanding the interstitial is reported as presenting a screen.
					customEventInterstitialListener.onPresentScreen();
				}

				@Override
				public void onAdCollapsed(final Ad ad)
				{
					customEventInterstitialListener.onDismissScreen();
				}

				@Override
				public void onAdDismissed(final Ad ad)
				{
					customEventInterstitialListener.onDismissScreen();
				}
			});


		} else {
			// Same immediate failure as the banner path on non-Amazon stores.
			customEventInterstitialListener.onFailedToReceiveAd();
		}

	}

	@Override
	public void showInterstitial()
	{
		// Throws NullPointerException if no interstitial request on an Amazon store has set
		// mInterstitialAd yet.
		mInterstitialAd.showAd();
	}
}
