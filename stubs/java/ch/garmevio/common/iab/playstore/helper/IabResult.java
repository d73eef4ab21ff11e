// Stand-in for the Play Store in-app billing helper (IabResult of the billing sample code), which
// is not served here: the outcome of a billing operation.
package ch.garmevio.common.iab.playstore.helper;

public class IabResult {

    private final int mResponse;
    private final String mMessage;

    /**
     * Unlike the library's, keeps the message unchanged.
     */
    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
