/*
 * Supplies a mediation custom-event banner that promotes the pro version of the current app. If
 * the app store hides that offer, the listener is told no ad is available. Otherwise a
 * CustomBuyProView is handed over, and a click opens the pro app link, sends an analytics event,
 * and reports click, present-screen and leave-application to the listener in that order.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.view.View;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class SmtCustomBuyPro implements CustomEventBanner {

	@Override
	public void requestBannerAd(
			final CustomEventBannerListener listener,
			final Activity activity,
			String label,
			String serverParameter, 
			AdSize adSize, 
			MediationAdRequest request, 
			Object customEventExtra
		) {
		final GarmevioApp appContext = GarmevioApp.getAppContext();
		if (appContext.getAppStore().hideBuyPro())
			listener.onFailedToReceiveAd();
		else {
			View bannerView = new CustomBuyProView(activity);

			bannerView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Anything thrown while opening the link, logging or notifying is swallowed,
					// so a click never raises an exception out of the view.
					try {
						String url = AppLinks.getAppLink(AppLinks.getThisApp(), AppLinks.VERSION_PRO);
						AppLinks.openAppLink(activity, url);
						AnalyticsManager.sendEvent("CustomEvent", "CustomBuyProClicked");
						listener.onClick();
						listener.onPresentScreen();
						listener.onLeaveApplication();
					} catch (Throwable t) {
					}
				}
			});

			listener.onReceivedAd(bannerView);
		}

	}

	@Override
	public void destroy() {
	}

}
