/*
 * Drives a Play Store in-app purchase of one pro item for a container activity through IabHelper
 * callbacks. The owner must call init before startInventoryQuerying, launchBuyProFlow or
 * handleActivityResult, since each uses the helper it creates, and must call dispose when done. A
 * successful setup triggers an inventory query that records pro or not-pro in
 * PurchaseStateManager. A completed purchase of the matching item records pro and shows a
 * thank-you dialog that finishes the activity. A preferences listener, registered in the
 * constructor, tells an ads-aware container to show or hide ads whenever the stored state changes.
 */
package ch.garmevio.common.iab.playstore;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.dialogs.GarmevioAlertDialog;
import ch.garmevio.common.iab.AdsAware;
import ch.garmevio.common.iab.PurchaseStateManager;
import ch.garmevio.common.iab.playstore.helper.IabHelper;
import ch.garmevio.common.iab.playstore.helper.IabHelper.OnIabPurchaseFinishedListener;
import ch.garmevio.common.iab.playstore.helper.IabHelper.OnIabSetupFinishedListener;
import ch.garmevio.common.iab.playstore.helper.IabHelper.QueryInventoryFinishedListener;
import ch.garmevio.common.iab.playstore.helper.IabResult;
import ch.garmevio.common.iab.playstore.helper.Inventory;
import ch.garmevio.common.iab.playstore.helper.Purchase;

public class PlayStoreBillingManager {

    private IabHelper mIabHelper;
    private Activity mContainerActivity;
    private PlayStoreIabDetails mIabDetails;
    
    /**
     * Fires for any change in the default preferences; it re-reads the purchase state and shows
     * ads only when the pro item is not bought. Containers that do not implement AdsAware are left
     * alone.
     */
    private OnSharedPreferenceChangeListener mPrefsChangeListener =
            new OnSharedPreferenceChangeListener() {

                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                        String key) {
                    if (mContainerActivity instanceof AdsAware) {
                        AdsAware adsAware = (AdsAware) mContainerActivity;
                        boolean showAds = !PurchaseStateManager.INSTANCE.isPurchased();
                        adsAware.showAds(showAds);
                    }
                }
    };
    
    private OnIabSetupFinishedListener mSetupFinishedListener = new OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            // A failed setup ends here: no query runs and the stored state is left as it was.
            if (result.isSuccess()) {
                mIabHelper.queryInventoryAsync(mInventoryFinishedListener);
            }
        }
    };
    
    private QueryInventoryFinishedListener mInventoryFinishedListener =
            new QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                    if (result.isSuccess()) {
                        // Starts at the default value, which equals STATE_FREE and so passes
                        // writeState. A successful query that lacks the item therefore overwrites
                        // an earlier pro state.
                        int state = PurchaseStateManager.STATE_DEFAULT;
                        if (inv.hasPurchase(mIabDetails.sku())) {
                            state = PurchaseStateManager.STATE_PRO;
                        }
                        PurchaseStateManager.INSTANCE.writeState(state);
                    }
                }
            };
            
    private OnIabPurchaseFinishedListener mPurchaseFinishedListener = new OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // On failure the box hidden in launchBuyProFlow is shown again so the user can retry
            // or cancel. A success for a different item changes nothing.
            if (result.isFailure()) {
                ((PlayStoreBillingActivity) mContainerActivity).hideDialogContent(false);
            } else if (purchase.getSku().equals(mIabDetails.sku())) {
                // Writing the state triggers the preferences listener, which updates ads before
                // the thank-you dialog appears.
                PurchaseStateManager.INSTANCE.writeState(PurchaseStateManager.STATE_PRO);
                popupMessageBox();
            }
        }
    };
	
    public PlayStoreBillingManager(Activity containerActivity) {
        mContainerActivity = containerActivity;
        // The casts require the application to be a GarmevioApp whose billing details are the Play
        // Store kind.
        mIabDetails = (PlayStoreIabDetails) ((GarmevioApp) mContainerActivity.getApplication())
                .getIabDetails();
        
        // Paired with the unregister call in dispose.
        PurchaseStateManager.INSTANCE.registerPurchaseStateListener(mPrefsChangeListener);
    }
    
    public void init() {
        // Only creates the helper; startInventoryQuerying then begins setup on it.
        mIabHelper = new IabHelper(mContainerActivity, mIabDetails.applicationKey());
    }
    
    public void startInventoryQuerying() {
        mIabHelper.startSetup(mSetupFinishedListener);
    }
    
    public void dispose() {
        // Exceptions from the helper's dispose are only printed, so the listener below is still
        // unregistered.
        try {
            mIabHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        PurchaseStateManager.INSTANCE.unregisterPurchaseStateListener(mPrefsChangeListener);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true when the helper consumed the result, which tells the activity to skip its
        // own handling.
        return mIabHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    public void launchBuyProFlow() {
        ((PlayStoreBillingActivity) mContainerActivity).hideDialogContent(true);
    	// The outcome arrives in mPurchaseFinishedListener.
    	mIabHelper.launchPurchaseFlow(mContainerActivity,
                mIabDetails.sku(), mIabDetails.requestCode(), mPurchaseFinishedListener);
    }

    /**
     * Builds the thank-you dialog in code: a vertical frame with the image centered above a
     * centered message, with a 15 dp gap between them.
     */
    private void popupMessageBox() {
        //Modal dialog that will be popped up as a notification to the user
        final Dialog dialog;

        //Display attributes
        final int SPACE_BETWEEN_IMAGE_AND_MESSAGE = 15;
        final DisplayMetrics screen;

        //View hierarchy
        final LinearLayout messageFrame;
        final ImageView image;
        final TextView message;

        // The screen metrics let applyDimension convert the 15 dp gap into pixels for this
        // display; at density 2.0 the gap becomes 30 px.
        screen = new DisplayMetrics();
        mContainerActivity.getWindowManager().getDefaultDisplay().getMetrics(screen);

        messageFrame = new LinearLayout(mContainerActivity);
        messageFrame.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT));
        messageFrame.setOrientation(LinearLayout.VERTICAL);

        image = new ImageView(mContainerActivity);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        image.setLayoutParams(imageLayoutParams);
        image.setImageResource(R.drawable.aboutbox_feedback_love);

        message = new TextView(mContainerActivity);
        LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        messageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        messageLayoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACE_BETWEEN_IMAGE_AND_MESSAGE, screen);
        message.setLayoutParams(messageLayoutParams);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setText(R.string.get_pro_thanks);
        // Text sized in sp scales with the user's font size setting.
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        messageFrame.addView(image);
        messageFrame.addView(message);

        // The OK button has no listener; closing the dialog any way reaches the dismiss listener
        // below.
        dialog = new GarmevioAlertDialog.Builder(mContainerActivity)
                .setView(messageFrame)
                .addButton(mContainerActivity.getResources().getString(R.string.ok), null)
                .create();

        //When the dialog is dismissed, close the billing activity
        OnDismissListener dismissListener = new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Finishing the owner closes the billing screen only after the user acknowledges
                // the thanks.
                dialog.getOwnerActivity().finish();
            }

        };

        // The owner must be set before show, because the dismiss listener reads it back to find
        // the activity to finish.
        dialog.setOwnerActivity(mContainerActivity);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }
}
