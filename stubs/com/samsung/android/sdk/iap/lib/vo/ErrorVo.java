/*
 * Stand-in for Samsung IAP: the outcome of a call (error code 0: OK, 1: cancelled by the user).
 */
package com.samsung.android.sdk.iap.lib.vo;

public class ErrorVo {
    private final int errorCode;
    private final String errorString;

    public ErrorVo(int errorCode, String errorString) {
        this.errorCode = errorCode;
        this.errorString = errorString;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorString() {
        return errorString;
    }

    public String getErrorDetailsString() {
        return "";
    }

    public String getExtraString() {
        return "";
    }
}
