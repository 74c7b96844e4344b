/*
 * Outcome of a receipt or order-status check: whether the server found the payment paid, and
 * otherwise its error code and message (5013 for "user not pay").
 */
package com.branelin.sdk.bean;

public class ValidatePayResult {
    private boolean success;
    private int errorCode;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        return "ValidatePayResult{success=" + success + ", errorCode=" + errorCode + ", errorMsg='" + errorMsg + "'}";
    }
}
