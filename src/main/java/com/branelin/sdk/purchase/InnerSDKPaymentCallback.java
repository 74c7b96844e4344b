/*
 * The purchase delegate's own payment callback. It is the game-facing BranelinSDKPaymentCallback
 * plus the SDK order ID of the processed payment, which BranelinSDKPaymentManager copies onto the
 * payment info before it calls the game.
 */
package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

public interface InnerSDKPaymentCallback {
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo, String sdkOrderId);

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);
}
