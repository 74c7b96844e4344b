/*
 * Adapts BasePayManager calls to HMS. Purchases and subscription restores each open
 * HmsPayActivity, while paymentInit runs an HmsNativePayment directly on the caller's activity
 * with no payment info.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Context;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayManager extends BasePayManager {

    private HmsNativePayment nativePayment;

    /**
     * Holder class: the singleton is built when Instance is first accessed, and JVM class
     * initialisation runs that only once.
     */
    public static class Instance {
        static HmsPayManager instance = new HmsPayManager();
    }

    private HmsPayManager() {
    }

    public static HmsPayManager getInstance() {
        return Instance.instance;
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener resultListener) {
        nativePayment = new HmsNativePayment(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                HmsPayManager.this.nativePayment.onActivityDestroy((Activity) context);
            }
        }, true, resultListener);
        nativePayment.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo payInfo, boolean isInapp, OnPayResultInternalListener resultListener) {
        HmsPayActivity.start(context, payInfo, isInapp, false, resultListener);
    }

    @Override
    public void restoreSubscription(Context context, OnPayResultInternalListener resultListener) {
        // Adapts the restore listener to the result listener, passing 0 and an empty string for
        // the extra arguments.
        HmsPayActivity.start(context, new OnRestoreSubsResultListener() {
            @Override
            public void onSuccess() {
                resultListener.onSuccess(0,"");
            }

            @Override
            public void onFail(BranelinSDKError error) {
                resultListener.onFail(0,error,"");
            }
        });
    }

}
