/*
 * Channel manager of mock pay, the test channel the server offers as MOCK_PAY: startPay opens
 * MockPayActivity, which fetches the payment parameters and has the server validate the mock
 * receipt. There is nothing to recover at startup.
 */
package com.branelin.sdk.purchase.mock_pay;

import android.content.Context;

import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class MockPayManager extends BasePayManager {
    private MockPayManager() {
    }

    public static MockPayManager getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        static MockPayManager instance = new MockPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        MockPayActivity.start(context, info, listener);
    }
}
