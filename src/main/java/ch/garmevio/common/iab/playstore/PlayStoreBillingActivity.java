/*
 * Play Store version of the billing screen. After the base onCreate builds the views, it creates a
 * billing manager, sets it up and starts the inventory query. It then forwards purchase results
 * and the buy action to the manager, and releases it in onDestroy.
 */
package ch.garmevio.common.iab.playstore;

import android.content.Intent;
import android.os.Bundle;

import ch.garmevio.common.iab.AbstractBillingActivity;

public class PlayStoreBillingActivity extends AbstractBillingActivity {
    
    private PlayStoreBillingManager mBillingManager;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initIab();
    }

    @Override
    protected void onDestroy() {
        mBillingManager.dispose();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results the billing helper does not claim fall through to the default handling.
        if (!mBillingManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void startPurchaseFlow() {
        mBillingManager.launchBuyProFlow();
    }

    private void initIab() {
        mBillingManager = new PlayStoreBillingManager(this);
        mBillingManager.init();
        mBillingManager.startInventoryQuerying();
    }
}
