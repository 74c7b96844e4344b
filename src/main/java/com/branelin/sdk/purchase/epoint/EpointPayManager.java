/*
 * Channel manager of e-point pay (EPOINT_PAY), where the user pays with the points of the account:
 * startPay opens EpointPayActivity, which fetches the payment parameters and has the server
 * validate the point payment. There is nothing to recover at startup.
 */
package com.branelin.sdk.purchase.epoint;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class EpointPayManager extends BasePayManager {
    private EpointPayManager() {
    }

    public static EpointPayManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static EpointPayManager instance = new EpointPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        EpointPayActivity.start(context, info, listener);
    }
}
