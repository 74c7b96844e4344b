/*
 * Contract every payment channel manager implements (Google Play, HMS, ONE store, mock, e-point,
 * web, Alipay, WeChat ...). SDKPurchaseDelegate picks one by distributor for paymentInit after
 * login and by the chosen method type for startPay. Results come back through
 * OnPayResultInternalListener as a flow code plus the payment ID: onSuccess 104 paid and
 * validated, 106 paid and waiting for the game, 107 a web page was opened, 110 a recharge to add
 * to the monthly total; onFail 2/102/103 still in progress, anything else a failure.
 */
package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;

public abstract class BasePayManager {

    /**
     * Result of a channel's payment, restore or startup recovery.
     */
    public interface OnPayResultInternalListener {
        void onSuccess(int code, String sdkOrderId);

        void onFail(int code, BranelinSDKError error, String sdkOrderId);
    }

    /**
     * Result of re-validating a store's subscriptions.
     */
    public interface OnRestoreSubsResultListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    /**
     * Runs once after login for the distributor's store, to finish payments that were paid but not
     * yet validated.
     */
    public abstract void paymentInit(Context context, OnPayResultInternalListener listener);

    /**
     * Starts paying for info; the boolean is the channel's own flag (in-app item, restart ...).
     */
    public abstract void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener);

    /**
     * Hands over the game's payment info right before startPay; channels that send it to their
     * store keep it.
     */
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
    }

    /**
     * Re-validates the store's subscriptions; only stores with subscriptions (Google Play, HMS,
     * ONE store) do this.
     */
    public void restoreSubscription(Context context, OnPayResultInternalListener listener) {
    }

    /**
     * Grants a store's pre-registration reward; only stores that have one do anything.
     */
    public void preRegisterUserReward(Activity activity, boolean rewardUser) {
    }
}
