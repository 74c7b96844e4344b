/*
 * Pay manager for vivo (VIVO_PAY and the VIVO distributor). Both paths open VivoPayActivity:
 * paymentInit with isFromInit true, which only re-validates a vivo receipt whose validation failed
 * before, and startPay for a purchase. openId is the signed-in vivo account, set by
 * VivoNetLoginManager on login and sent to vivo as the payer.
 */
package com.branelin.sdk.purchase.vivo;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class VivoPayManager extends BasePayManager {
    /**
     * The vivo account's openId from the last vivo login, or null before one.
     */
    public static String openId;

    private VivoPayManager() {
    }

    public static VivoPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        static VivoPayManager instance = new VivoPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
        VivoPayActivity.start(context, null, true, listener);
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        VivoPayActivity.start(context, info, false, listener);
    }
}
