/*
 * One payment waiting for its result: the SDK's payment id, the pay type it was started with
 * (WeChat, Alipay, H5 ...) and the item it buys. PayUtils keeps these in preferences so that
 * PayManager can validate them again after a restart.
 */
package com.branelin.sdk.bean;

import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;

public class PaymentInfo {
    private String paymentId;
    private String paymentType;
    private BranelinSDKPaymentItemDetails itemDetails;

    public PaymentInfo(String paymentId, String paymentType, BranelinSDKPaymentItemDetails itemDetails) {
        this.paymentId = paymentId;
        this.paymentType = paymentType;
        this.itemDetails = itemDetails;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public BranelinSDKPaymentItemDetails getItemDetails() {
        return itemDetails;
    }

    @Override
    public String toString() {
        return "PaymentInfo{paymentId='" + paymentId + "', paymentType='" + paymentType + "', item=" + itemDetails + "}";
    }
}
