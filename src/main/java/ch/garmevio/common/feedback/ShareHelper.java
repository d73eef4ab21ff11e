package ch.garmevio.common.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that build share intents for each service and check which store and social apps
 * are installed.
 */
public class ShareHelper
{
	public enum Shares
	{
		FACEBOOK, TWITTER, GOOGLE_PLUS, EMAIL, GENERAL
	};

	private static final String TwitURL = "http://twitter.com/intent/tweet?source=webclient&text=";

	private static final String GoogleAndroidPitPackageName = "de.androidpit.app";

	private static final String GooglePlayStorePackageNameOld = "com.android.market";
	private static final String GooglePlayStorePackageNameNew = "com.android.vending";

	// Google Plus package
	private static final String GooglePlusStorePackageName = "com.google.android.apps.plus";

	/**
	 * Returns a chooser limited to Twitter-like apps; when none is installed it returns a browser
	 * intent to the web tweet page with the text URL-encoded.
	 */
	public static Intent generateTwitIntents( Activity activity, String shareText )
	{
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );

		// Get a list of packages that could handle our intent
	    List<Intent> targetedShareIntents = new ArrayList<Intent>();
		PackageManager pm = activity.getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities( intent, 0 );
		boolean some_twitter_app_is_installed = false;
		if( !resInfo.isEmpty() )
		{
			Intent targetedShareIntent;

			// For each package
			for( ResolveInfo info : resInfo )
			{
				String packageName = info.activityInfo.packageName;
				// If it looks like a twitter app, target it
				if( packageIsTwitLike( packageName ) )
				{
					// Create a new intent
					targetedShareIntent = new Intent( Intent.ACTION_SEND );
					targetedShareIntent.setType( "text/plain" );

					targetedShareIntent.putExtra( Intent.EXTRA_SUBJECT,
						((GarmevioApp)activity.getApplication()).getAppNameFreeVersion() );
					targetedShareIntent.putExtra( Intent.EXTRA_TEXT, shareText );
					targetedShareIntent.setPackage( packageName );
					// Add it to the list of targeted intents
					targetedShareIntents.add( targetedShareIntent );

					some_twitter_app_is_installed = true;
				}
			}
			// Initialize the targeted intents
			if( some_twitter_app_is_installed )
			{
				// Create the intent chooser
				intent = new Intent( Intent.ACTION_SEND );
				intent.setType( "text/plain" );
				// This replaces the plain ACTION_SEND built on the previous lines, so that intent
				// is never used.
				intent = Intent.createChooser(
								targetedShareIntents.remove( 0 ),
								activity.getString( R.string.about_box_please_select_app ) );

				intent.putExtra( Intent.EXTRA_INITIAL_INTENTS,
									targetedShareIntents.toArray( new Parcelable[] {} ) );
			}
			else
				intent = null;
		}
		if( intent == null )
		{
			// No specific twitt app is available, open the twitt webpage
			intent = new Intent( Intent.ACTION_VIEW,
					Uri.parse( TwitURL + Uri.encode( shareText ) ) );
		}
		return intent;
	}

	private static boolean packageIsTwitLike( String packageName )
	{
		// Any package whose name contains "twit" matches, as well as the listed packages.
		return packageName.contains( "twit" ) ||
				packageName.equals( "com.twitter.android" ) ||
				packageName.equals( "com.thedeck.android.app" ) ||
				packageName.equals( "com.handmark.tweetcaster" ) ||
				packageName.equals( "com.seesmic" ) ||
				packageName.equals( "com.levelup.touiteur" ) ||
				packageName.equals( "jp.r246.twicca" ) ||
				packageName.equals( "com.handlerexploit.tweedle" ) ||
				packageName.equals( "com.teamboid.twitter" ) ;
	}

	/**
	 * Returns true to hide the Google+ button: it is always hidden when the store uses no market
	 * links, and otherwise hidden only when neither Google+ nor a Play-type store is installed.
	 */
	public static boolean hideGooglePlusShare( Context context )
	{
		boolean hide = true;
		// If only non-market links (such as Slideme, Samsung Apps,...) are used, always hide the link
		if( !GarmevioApp.getAppContext().getAppStore().noMarketLinks() )
		{
			// Check if Google+ app is installed
			Intent intent = new Intent( Intent.ACTION_SEND );
			intent.setType( "text/plain" );
			intent.setPackage( GooglePlusStorePackageName );
			PackageManager pm = context.getPackageManager();
			List<ResolveInfo> resInfo = pm.queryIntentActivities( intent, 0 );
			// Check if a package is returned
			hide = resInfo == null || resInfo.isEmpty() ? hide : false;

			// If Google+ is not installed, check if Google PlayStore is installed, show recommendation button only in this case
			if( hide )
				hide = !googlePlayIsInstalled();
		}
		return hide;
	}

	public static boolean googlePlayIsInstalled()
	{
		return isPackageInstalled( GooglePlayStorePackageNameNew )||
				isPackageInstalled( GooglePlayStorePackageNameOld) ||
				isPackageInstalled( GoogleAndroidPitPackageName );
	}

	public static boolean googlePlusIsInstalled()
	{
		return isPackageInstalled( GooglePlusStorePackageName );
	}

	/**
	 * Without Google+ installed, this opens the store page for Google+ instead of sharing.
	 */
	public static Intent generateGooglePlusIntent( Context context, String shareText )
	{
		Intent intent;
		// If Google+ is installed, open it
		if( ShareHelper.googlePlusIsInstalled() )
		{
			intent = new Intent( Intent.ACTION_SEND );
			intent.putExtra( Intent.EXTRA_SUBJECT, context.getString( R.string.share_mail_title ) );
			intent.putExtra( Intent.EXTRA_TEXT, shareText );
			intent.setType( "text/plain" );
			intent.setPackage( GooglePlusStorePackageName );
		}
		else
		{	// Else open Google PlayStore
			intent = new Intent( Intent.ACTION_VIEW,
								Uri.parse( "market://details?id=" + GooglePlusStorePackageName ) );
		}
		return intent;
	}

	public static boolean isFacebookInstalled()
	{
		return isPackageInstalled( "com.facebook.katana" );
	}

	/**
	 * Tries the native share dialog first and falls back to a login session plus web feed dialog
	 * if Facebook is absent or the native dialog throws.
	 */
	public static void facebookShare( final Activity activity, UiLifecycleHelper uiHelper, String link, String description, String pictureURL )
	{
		boolean sharedWithSuccess = false;
		if( isFacebookInstalled() )
		{
			try
			{
				// Facebook is installed, use the native share dialog
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder( activity )
					.setName( ((GarmevioApp)activity.getApplication()).getAppName() )
					.setLink( link )
					.setDescription( description )
					.setPicture( pictureURL )
					.build();
				uiHelper.trackPendingDialogCall( shareDialog.present() );
				// Success only means the dialog was presented; its result comes back through the
				// helper's onActivityResult.
				sharedWithSuccess = true;
			}
			catch( FacebookException ex )
			{
				Log.d( "FacebookError", "Error while sharing on Facebook", ex );
			}
		}
		if( !sharedWithSuccess )
		{
			// Open an external login window, get the authorization and then open the feed dialog
			final Bundle params = new Bundle();
			params.putString( "name", ((GarmevioApp)activity.getApplication()).getAppName() );
			params.putString( "description", description );
			params.putString( "picture", pictureURL );
			params.putString( "link", link );
			// The callback can run on every session state change; the feed dialog is built only
			// once the session is open.
			Session.openActiveSession( activity, true, new Session.StatusCallback() {
				// callback when session changes state
				@Override
				public void call(Session session, SessionState state, Exception exception)
				{
					if( session.isOpened() )
					{
						WebDialog feedDialog = (
						    new WebDialog.FeedDialogBuilder( activity,
						        Session.getActiveSession(),
						        params))
						    .setOnCompleteListener(new WebDialog.OnCompleteListener()
						    {
								@Override
								public void onComplete(Bundle values, FacebookException error)
								{
								    if( error == null )
								    {
								        // When the feed dialog completes normally, error is null
								        // Look at the response in values to see if a message was posted
								        final String post_id = values.getString("post_id");
								        // A completed dialog without a post id means nothing was
								        // posted, so it is reported as cancelled.
								        if( post_id ==  null )
								        {
								            Toast.makeText( activity,
								                        R.string.facebook_share_cancel,
								                        Toast.LENGTH_SHORT)
							                    .show();
								        }
								        else
							            {
								            Toast.makeText( activity,
								                        R.string.facebook_share_shared,
								                        Toast.LENGTH_SHORT)
							                    .show();
							            }
								    }
								    else if( error.toString().equals( "com.facebook.FacebookOperationCanceledException" ) )
								    {
								    	Toast.makeText( activity,
							                        R.string.facebook_share_cancel,
							                        Toast.LENGTH_SHORT )
							                    .show();
								    }
								    else
							        {
								    	Resources r = activity.getResources();
								    	String errorMessage = r.getString(  R.string.facebook_share_error ) + " " + error.toString();
								        Toast.makeText( activity,
								        				errorMessage,
								                        Toast.LENGTH_LONG )
								            .show();
							            Log.e( "Activity", String.format("Error: %s", error.toString()) );
							        }
								}
							} )
						    .build();
						feedDialog.show();
					}
				}
			} );
		}
	}

	/**
	 * Returns whether the package is installed
	 *
	 * @param packageName String
	 * @return boolean true if the package is installed
	 */
	private static boolean isPackageInstalled( String packageName )
	{
		boolean isInstalled = false;
		// Try to collect the package info
		try
		{
			GarmevioApp.getAppContext()
										.getPackageManager()
										.getPackageInfo( packageName, 0 );
			isInstalled = true;
		}
		catch( PackageManager.NameNotFoundException e ) {}
		return isInstalled;
	}
}
