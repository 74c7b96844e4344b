/*
 * Stand-in for Samsung IAP: the helper's operation modes (test or production); only kept.
 */
package com.samsung.android.sdk.iap.lib.constants;

public final class HelperDefine {
    private HelperDefine() {
    }

    public enum OperationMode {
        OPERATION_MODE_TEST,
        OPERATION_MODE_PRODUCTION
    }
}
