// Stand-in for the Play Store in-app billing helper (IabHelper of the billing sample code, which
// talks to the Play Store's billing service). No store is here, so it answers "not bought": setup
// succeeds, the inventory holds no purchase and a purchase flow fails. Only a test may put a
// purchase in, through addTestPurchase; main code never calls it.
package ch.garmevio.common.iab.playstore.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TAG = "IabHelper";

    /** Skus a test marked as owned. */
    private static final Set<String> sTestPurchases = new LinkedHashSet<String>();

    private final Context mContext;
    private final String mSignatureBase64;
    private boolean mSetupDone;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
        mContext = context;
        mSignatureBase64 = base64PublicKey;
    }

    /** For tests only: the store reports this sku as owned. */
    public static synchronized void addTestPurchase(String sku) {
        sTestPurchases.add(sku);
    }

    /** For tests only: the store owns nothing again. */
    public static synchronized void clearTestPurchases() {
        sTestPurchases.clear();
    }

    private static synchronized boolean isTestPurchase(String sku) {
        return sTestPurchases.contains(sku);
    }

    /**
     * Answers at once on the calling thread; the library's helper answers once its billing service
     * connects.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        mSetupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    /** Answers later on the main thread, as the store's asynchronous query does. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        synchronized (IabHelper.class) {
            for (String sku : sTestPurchases) {
                inv.addPurchase(new Purchase(sku));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onQueryInventoryFinished(
                new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv));
    }

    /**
     * Without a store nothing can be bought: the flow ends as a failure. A sku a test marked as
     * owned ends as bought.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        if (isTestPurchase(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        } else {
            Log.d(TAG, "Purchase of " + sku + " failed: no Play Store billing service");
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing unavailable: no Play Store billing service"), null);
        }
    }

    /** No purchase activity is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        mSetupDone = false;
    }
}
