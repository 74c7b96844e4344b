/*
 * Stand-in for the market group SDK: an error it reports (code and message).
 */
package com.ralradex.market_group_sdk.bean;

public class SDKErrorInfo {
    private final int errorCode;
    private final String errorMsg;

    public SDKErrorInfo(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "SDKErrorInfo{errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
