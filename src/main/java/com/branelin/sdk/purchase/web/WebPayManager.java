/*
 * Singleton entry point for web payments. startPay opens WebPayActivity and ignores isFromInit,
 * and paymentInit does nothing, so no startup recovery runs for this channel.
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WebPayManager extends BasePayManager {
    private WebPayManager() {
    }

    public static WebPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    public static class Instance {
        static WebPayManager instance = new WebPayManager();
    }


    @Override
    public void startPay(Context context,final BranelinPayInfo info, boolean isFromInit, OnPayResultInternalListener listener) {
        WebPayActivity.start(context, info, listener);
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {

    }
}
