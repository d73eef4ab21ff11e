// Stand-in for the Play Store in-app billing helper (Purchase of the billing sample code): one
// owned item.
package ch.garmevio.common.iab.playstore.helper;

public class Purchase {

    private final String mSku;

    Purchase(String sku) {
        mSku = sku;
    }

    public String getSku() {
        return mSku;
    }
}
