/*
 * Single entry point for ONE store payments. startPay hands user purchases to OneStorePayActivity.
 * paymentInit runs a background in-app check and, once that ends, chains restoreSubscription for
 * subscriptions. Both background passes use isInit true with null pay info, so they only settle
 * pending purchases and never buy. The context must be an Activity, because it is cast for every
 * pass.
 */
package com.branelin.sdk.purchase.onestore;

import android.app.Activity;
import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OneStorePayManager extends BasePayManager {
    private OneStorePayManager(){}
    public static OneStorePayManager getInstance(){
        return Instance.instance;
    }
    /**
     * Holder class: the instance is created on first getInstance call.
     */
    private static class Instance{
        private static OneStorePayManager instance = new OneStorePayManager();
    }

    /**
     * Held so the exit callback below can end this pass's connection.
     */
    OneStoreNativePayment paymentInApp;
    OneStoreNativePayment paymentSubs;
    @Override
    public void paymentInit(Context context, BasePayManager.OnPayResultInternalListener resultListener) {
        // after the in-app check is done, subscriptions are restored
        paymentInApp = new OneStoreNativePayment(null, true, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                paymentInApp.onActivityDestroy((Activity) context);
                restoreSubscription(context, resultListener);
            }
        }, resultListener, true);
        paymentInApp.onActivityCreate((Activity) context, null);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, BasePayManager.OnPayResultInternalListener listener) {
        OneStorePayActivity.start(context, info, isInApp, listener);
    }

    @Override
    public void restoreSubscription(Context context, BasePayManager.OnPayResultInternalListener listener) {
        paymentSubs = new OneStoreNativePayment(null, false, new PaymentAction.PaymentUIAction() {
            @Override
            public void exit() {
                paymentSubs.onActivityDestroy((Activity) context);
            }
        }, listener, true);
        paymentSubs.onActivityCreate((Activity) context, null);
    }
}
