package ch.garmevio.common.iab.playstore;

import ch.garmevio.common.iab.IabDetails;

/**
 * Google Play billing data: the pro sku, the app's store key and the purchase request code.
 */
public class PlayStoreIabDetails implements IabDetails {

    private final String mSku;
    private final String mApplicationKey;
    private final int mRequestCode;

    /**
     * All three values are stored as given and never checked, so a null sku or key passes through.
     */
    public PlayStoreIabDetails(String sku, String applicationKey, int requestCode) {
        mSku = sku;
        mApplicationKey = applicationKey;
        mRequestCode = requestCode;
    }

    public String sku() {
        return mSku;
    }

    public String applicationKey() {
        return mApplicationKey;
    }

    public int requestCode() {
        return mRequestCode;
    }

}
