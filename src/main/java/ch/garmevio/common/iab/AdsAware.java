package ch.garmevio.common.iab;

/**
 * Implemented by screens that show ads, so the billing code can hide them once pro is bought.
 */
public interface AdsAware {

    /**
     * false hides the ads; true shows them again.
     */
    void showAds(boolean show);

}
