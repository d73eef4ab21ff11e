/*
 * Shows a sharing screen with a store-review button and five share buttons. Each share button is
 * mapped by view id to a share target. Text is built for that target, and the code either opens a
 * chooser over an intent or passes the work to the Facebook helper. The Facebook UI lifecycle
 * helper is created in onCreate and then receives each lifecycle callback and activity result.
 * This lets the result of the native share dialog come back through onActivityResult as a toast.
 * The Google+ button's visibility is checked again on every resume.
 */
package ch.garmevio.common.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import ch.garmevio.common.R;
import ch.garmevio.common.activities.SMTBaseActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareHelper.Shares;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.tools.Tools;

import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

public class ShareActivity extends SMTBaseActivity
{
	// The Facebook UI lifecycle helper
	private UiLifecycleHelper mFacebookUiHelper;

	// UI Controls
	private Button
		mLeaveReviewOnMarket,
		mShareFacebook,
		mShareTwitter,
		mShareGooglePlus,
		mShareEmail,
		mShareGeneric;


	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		// Remove title bar
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );

		// Remove notification bar if screen is small
		if( Tools.isScreenSmall() )
			this.getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN );

		// The content view is set only after the window feature and flags above, because Android
		// rejects requestWindowFeature once content has been added.
		setContentView( R.layout.about_box_share );

		findViews();
		// Must run after findViews, since it dereferences the button fields that findViews fills.
		setOnClickListeners();

		// Set the texts according to the app store
		mLeaveReviewOnMarket.setText( Tools.formatMessage( R.string.leave_review_market,
				GarmevioApp.getAppContext().getAppStore().getStoreName() ) );

		mFacebookUiHelper = new UiLifecycleHelper( this, null );
		// Gets savedInstanceState so the helper can read back what it wrote in
		// onSaveInstanceState.
		mFacebookUiHelper.onCreate( savedInstanceState );
	}

	private void findViews()
	{
		// Retrieve the controls
		mLeaveReviewOnMarket = (Button)findViewById( R.id.mLeaveReviewOnMarket );
		mShareFacebook = (Button)findViewById( R.id.mShareFacebook );
		mShareTwitter = (Button)findViewById( R.id.mShareTwitter );
		mShareGooglePlus = (Button)findViewById( R.id.mShareGooglePlus );
		mShareEmail = (Button)findViewById( R.id.mShareEmail );
		mShareGeneric = (Button)findViewById( R.id.mShareGeneric );
	}

	private void setOnClickListeners()
	{
		// Set the listeners
		mLeaveReviewOnMarket.setOnClickListener( new OnReviewClickListener() );
		// One listener instance serves all five share buttons and decides the target from the
		// clicked view's id.
		OnShareClickListener onShareClickListener = new OnShareClickListener();
		mShareFacebook.setOnClickListener( onShareClickListener );
		mShareTwitter.setOnClickListener( onShareClickListener );
		mShareGooglePlus.setOnClickListener( onShareClickListener );
		mShareEmail.setOnClickListener( onShareClickListener );
		mShareGeneric.setOnClickListener( onShareClickListener );
	}

	/**
	 * Builds the share text for the chosen target. Facebook gets the LINK_FACEBOOK link and every
	 * other target gets LINK_SHARE_FREE. Twitter uses the short template, with its $APP and $URL
	 * placeholders replaced by the free app name and the link, plus " \n" at the end.
	 */
	private String getShareText( Shares service)
	{
		String APP = ((GarmevioApp)getApplication()).getAppNameFreeVersion();
		// Get the correct link
		String URL = AppLinks.getAppLink( AppLinks.getThisApp(),
									service ==  Shares.FACEBOOK ?  AppLinks.LINK_FACEBOOK : AppLinks.LINK_SHARE_FREE );

		String s = "";
		// Every Shares value has a case here, so the empty initial string is only a fallback.
		switch( service )
		{
		case EMAIL:
		case GENERAL:
		case GOOGLE_PLUS:
			s =  getString( R.string.share_mail_body ) + "\n" + APP + "\n" + URL + " \n";
			break;
		case FACEBOOK:
			s =  getString( R.string.share_mail_body ) + "\n" + APP + "\n" + URL + " \n";
			break;
		case TWITTER:
			s = getString( R.string.share_short_body )
								.replace( "$APP", APP )
								.replace( "$URL", URL )
								+ " \n";
			break;
		}
		return s;
	}

	private void share( Shares service )
	{
		// Stays null for FACEBOOK because the helper shows its own dialog, so the null check below
		// skips the chooser in that case.
		Intent i = null;

		switch( service )
		{
		case EMAIL:
		{
			// An empty recipient gives a bare mailto URI, so the user types the address in.
			// ACTION_SENDTO with the mailto scheme limits the handlers to email apps.
			String recipient = "";
			i = new Intent( Intent.ACTION_SENDTO,
						Uri.fromParts( "mailto", recipient, null ) );
			i.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_mail_title ) );
			i.putExtra( Intent.EXTRA_TEXT, getShareText( service ) );
			break;
		}
		case FACEBOOK:
			ShareHelper.facebookShare( this,
										mFacebookUiHelper,
										AppLinks.getAppLink( AppLinks.getThisApp(), AppLinks.LINK_FACEBOOK ),
										getShareText( service ),
										((GarmevioApp)getApplication()).getSharePictureURL() );
			break;
		case GENERAL:
		{
			i = new Intent( Intent.ACTION_SEND );
			i.setType( "text/plain" );
			i.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_mail_title ) );
			i.putExtra( Intent.EXTRA_TEXT, getShareText( service ) );
			break;
		}
		case GOOGLE_PLUS:
			i = ShareHelper.generateGooglePlusIntent( this, getShareText( service ) );
			break;

		case TWITTER:
			// The helper may already return a chooser or a web VIEW intent, and either one is
			// wrapped in a second chooser below.
			i = ShareHelper.generateTwitIntents( this, getShareText( service ) );
			break;
		}
		if( i != null )
			startActivity( Intent.createChooser( i, getString( R.string.about_box_please_select_app ) ) );
	}

	private class OnShareClickListener implements View.OnClickListener
	{
		@Override
		public void onClick( View v )
		{
			int id = v.getId();
			// Ids that match none of the branches are ignored.
			if( id ==  R.id.mShareGeneric )
				share(  Shares.GENERAL );
			else if( id == R.id.mShareEmail )
				share(  Shares.EMAIL );
			else if( id == R.id.mShareFacebook )
				share(  Shares.FACEBOOK );
			else if( id == R.id.mShareGooglePlus )
				share(  Shares.GOOGLE_PLUS );
			else if( id == R.id.mShareTwitter )
				share(  Shares.TWITTER );
		}
	}

	private class OnReviewClickListener implements View.OnClickListener
	{
		// Listener on the "Review on Market" button
		@Override
		public void onClick( View v )
		{
			AppLinks.openAppLink( ShareActivity.this, AppLinks.getThisAppLink() );
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the Facebook helper so it can match the result to the pending
		// native dialog call. A completion gesture of "cancel" is shown as cancelled, and any
		// other completion is shown as shared.
		mFacebookUiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback()
	    {
	        @Override
	        public void onError( FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
	        {
	            String errorMessage = getResources().getString( R.string.facebook_share_error ) + " " + error.toString();
	            Tools.messageToast( errorMessage );
	        }

	        @Override
	        public void onComplete( FacebookDialog.PendingCall pendingCall, Bundle data)
	        {
	            String completionGesture = FacebookDialog.getNativeDialogCompletionGesture(data);
	            boolean cancelled = "cancel".equals(completionGesture);
	            Tools.messageToastShort( cancelled ? R.string.facebook_share_cancel : R.string.facebook_share_shared );
	        }
	    });
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mFacebookUiHelper.onResume();

		// Checked on every resume because apps may be installed or removed while this activity is
		// paused.
		mShareGooglePlus.setVisibility( ShareHelper.hideGooglePlusShare( this ) ? View.GONE : View.VISIBLE );
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mFacebookUiHelper.onPause();
	}

	@Override
    protected void onSaveInstanceState(Bundle outState)
	{
        super.onSaveInstanceState(outState);
        mFacebookUiHelper.onSaveInstanceState(outState);
    }

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mFacebookUiHelper.onDestroy();
	}
}
