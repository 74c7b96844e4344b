/*
 * Stand-in for HMS IAP's entry point. Every caller gets the same stand-in client (IapClient),
 * whose store owns nothing and whose checkout ends cancelled, unless a test sets paid.
 */
package com.huawei.hms.iap;

import android.app.Activity;

public final class Iap {
    /** Set only by tests: checkout then buys the product. */
    public static volatile boolean paid = false;

    private static final IapClient CLIENT = new IapClient();

    private Iap() {
    }

    public static IapClient getIapClient(Activity activity) {
        return CLIENT;
    }
}
