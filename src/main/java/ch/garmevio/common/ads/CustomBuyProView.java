/*
 * LinearLayout that promotes the pro version: it inflates its layout, sets the header text by
 * whether in-app billing is supported, and shows a random pro feature. A click opens the billing
 * activity or the pro store link. onResume starts a timer that swaps in a new random feature each
 * minute on the UI thread, and onPause cancels it.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomBuyProView extends LinearLayout implements View.OnClickListener
{
	private TextView mTextBottom;
	private Timer mAdUpdateTimer;
	private static final long AD_UPDATE_INTERVAL = 60 * 1000;

	/**
	 * Only calls super: the layout is not inflated and mTextBottom stays unset; only the
	 * one-argument constructor fills the view.
	 */
	public CustomBuyProView(Context pContext, AttributeSet pAttrs)
	{
		super(pContext, pAttrs);
	}

	public CustomBuyProView(Context pContext)
	{
		super(pContext);
		View.inflate(pContext, R.layout.admediation_custom_buy_pro, this);

		TextView textTop = (TextView) findViewById(R.id.mTextTop);
		textTop.setText(GarmevioApp.getAppContext().isIabSupported() ? R.string.get_pro_features : R.string.get_pro_button);
		mTextBottom = (TextView) findViewById(R.id.mTextBottom);
		setGravity(Gravity.CENTER);

		List<String> features = ((GarmevioApp)pContext.getApplicationContext()).getProFeaturesAll();
		// Index is in [0, size): with 4 features and a random 0.9, 3.6 truncates to 3. An empty
		// list makes get throw.
		int indx = (int)( Math.random() * features.size());
		String promo_text = features.get(indx);
		mTextBottom.setText(promo_text);

		findViewById(R.id.mCustomBuyPro).setOnClickListener(this);
	}

	@Override
	public void onClick(View pView)
	{
		// The view's context must be an Activity for this cast and for starting the billing
		// activity.
		Activity activity = (Activity) pView.getContext();
		GarmevioApp appContext = (GarmevioApp) activity.getApplication();
		if (appContext.isIabSupported())
		{
			activity.startActivity(new Intent(activity, appContext.getBillingActivity()));
		}
		else
		{
            String url = AppLinks.getAppLink(AppLinks.getThisApp(), AppLinks.VERSION_PRO);
            AppLinks.openAppLink(getContext(), url);
		}
	}

	private void updateFeatureText()
	{
		List<String> features = ((GarmevioApp)getContext().getApplicationContext()).getProFeaturesAll();
		int indx = (int)( Math.random() * features.size());
		String promo_text = features.get(indx);
		mTextBottom.setText(promo_text);
	}


	private class UpdateFeatureTextTimerTask extends TimerTask
	{

		@Override
		public void run()
		{
			((Activity)getContext()).runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					updateFeatureText();
				}
			}
			);
		}
	}

	private void cancelAdTimer()
	{
		if (mAdUpdateTimer != null)
		{
			mAdUpdateTimer.cancel();
			mAdUpdateTimer = null;
		}
	}

	private void resumeFeatureTextUpdate()
	{
		// The null check keeps a single timer, so repeated onResume calls don't stack updates.
		if (mAdUpdateTimer == null)
		{
			mAdUpdateTimer = new Timer();
			// First run is immediate (delay 0), then every 60000 ms on the timer thread, which is
			// why the task posts to the UI thread.
			mAdUpdateTimer.scheduleAtFixedRate(new UpdateFeatureTextTimerTask(), 0, AD_UPDATE_INTERVAL);
		}
	}
	void onResume()
	{
		resumeFeatureTextUpdate();
	}

	void onPause()
	{
		cancelAdTimer();
	}

}
