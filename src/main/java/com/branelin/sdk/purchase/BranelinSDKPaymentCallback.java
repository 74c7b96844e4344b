/*
 * Result callback a game passes to BranelinSDKPaymentManager.startPayment. paymentProcessing means
 * the payment went through the SDK's flow and the order (its SDK order ID is set on the info) now
 * waits for the server: the item arrives through the unconsumed-item listener or the purchased-item
 * fetch. paymentFailed carries the reason, such as a wrong item ID, a cancel or an unpaid receipt.
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKPaymentCallback extends IPublic {
    void paymentProcessing(BranelinSDKPaymentInfo paymentInfo);

    void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error);
}
