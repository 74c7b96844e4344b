/*
 * Pay manager for OPPO (OPPO_PAY, and the OPPO distributor's start-up check): startPay opens
 * OppoPayActivity, which pays through the OPPO game center SDK. paymentInit does nothing: OPPO
 * holds no unconsumed purchases, and orders paid but not yet confirmed are rechecked by
 * PayManager.validateOtherPay from the cached "other_payment_info_list".
 */
package com.branelin.sdk.purchase.oppo;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayManager extends BasePayManager {
    private OppoPayManager() {
    }

    public static OppoPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        static OppoPayManager instance = new OppoPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        OppoPayActivity.start(context, info, listener);
    }
}
