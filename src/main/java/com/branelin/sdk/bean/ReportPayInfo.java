/*
 * Mutable holder that pairs a payment success flag with its PaymentInfo; the no-argument
 * constructor leaves them false and null until the setters fill them in.
 */
package com.branelin.sdk.bean;

public class ReportPayInfo {
    private boolean isPaySuccess;
    private PaymentInfo paymentInfo;

    public ReportPayInfo() {
    }

    public ReportPayInfo(boolean isPaySuccess, PaymentInfo paymentInfo) {
        this.isPaySuccess = isPaySuccess;
        this.paymentInfo = paymentInfo;
    }

    public boolean isPaySuccess() {
        return isPaySuccess;
    }

    public void setPaySuccess(boolean paySuccess) {
        isPaySuccess = paySuccess;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }
}
