/*
 * Pay manager for Alipay (ALI_PAY): startPay opens AliPayActivity, which runs the Alipay app
 * payment and validates its trade number with the server. paymentInit does nothing, because
 * unfinished Alipay orders are rechecked by PayManager.validateAliPay from the cached
 * "ali_payment_id_list" for CN distributors.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class AliPayManager extends BasePayManager {
    private AliPayManager() {
    }

    public static AliPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        static AliPayManager instance = new AliPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        AliPayActivity.start(context, info, false, listener);
    }
}
