/*
 * Outcome of BranelinSDKPaymentManager.restoreSubscription: restoreSuccess once the store's
 * subscriptions were re-validated with the server, restoreFailed with the reason otherwise (for
 * example 10049 when no user is logged in).
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface RestoreSubscriptionListener extends IPublic {
    void restoreSuccess();

    void restoreFailed(BranelinSDKError error);
}
