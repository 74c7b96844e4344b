/*
 * Asks the purchase server, blocking the calling thread, to validate a JueFeng (JF) payment by the
 * SDK's payment id; the JF server has told the purchase server the order's state. The returned
 * ValidatePayResult is successful when the server accepted the receipt; otherwise it holds the
 * server's state code and message (5013: the order is not paid) or -1 when the server could not be
 * reached. Callers run it on a background thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateJFPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证绝峰支付票据
 */
public class CmdValidateJFPayReceipt {

    public ValidatePayResult validateJFPay(String paymentId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("payment_id", paymentId);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        return ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateJFPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields));
    }
}
