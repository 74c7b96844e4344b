/*
 * Stand-in for HMS IAP's helper that reads a sign-in page's answer (return code and carrier).
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", 0);
    }

    public static String parseCarrierIdFromIntent(Intent data) {
        return data.getStringExtra("carrierId");
    }
}
