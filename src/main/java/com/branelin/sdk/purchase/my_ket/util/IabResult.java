/*
 * The outcome of one Myket billing operation: a response code (IabHelper's BILLING_RESPONSE_* from
 * the store, or IABHELPER_* for errors found on this side) and a message for logs and errors.
 */
package com.branelin.sdk.purchase.my_ket.util;

public class IabResult {
    private final int mResponse;
    private final String mMessage;

    /**
     * The message is the given text followed by the code's description, or the description alone
     * when no text is given: (6, null) gives "Error (response: 6:Error)".
     */
    public IabResult(int response, String message) {
        mResponse = response;
        if (message == null || message.trim().length() == 0) {
            mMessage = IabHelper.getResponseDesc(response);
        } else {
            mMessage = message + " (response: " + IabHelper.getResponseDesc(response) + ")";
        }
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
        return "IabResult: " + mMessage;
    }
}
