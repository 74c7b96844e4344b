/*
 * Asks the purchase server, blocking the calling thread, to validate an LD (LeiDian) payment by
 * the SDK's payment id and LD's order id. The returned ValidatePayResult is successful when the
 * server accepted the receipt; otherwise it holds the server's state code and message (5013: the
 * order is not paid) or -1 when the server could not be reached. Callers run it on a background
 * thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateLDPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证雷电支付票据
 */
public class CmdValidateLDPayReceipt {

    public ValidatePayResult validateLDPay(String paymentId, String ldOrderId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("payment_id", paymentId);
            fields.put("ld_order_id", ldOrderId);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        return ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateLDPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields));
    }
}
