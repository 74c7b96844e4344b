/*
 * Pay manager for CN web payments (WEB_WECHAT_PAY, WEB_ALI_PAY, CITECU_H5_PAY, and any unknown
 * method of a CN game): startPay opens ChnH5PayActivity. paymentInit does nothing: orders left
 * unconfirmed are cached by ChnH5Payment and rechecked by PayManager for CN distributors.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class ChnH5PayManager extends BasePayManager {
    private ChnH5PayManager() {
    }

    public static ChnH5PayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        static ChnH5PayManager instance = new ChnH5PayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        ChnH5PayActivity.start(context, info, listener);
    }
}
