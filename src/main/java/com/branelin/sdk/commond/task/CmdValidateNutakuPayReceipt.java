/*
 * Asks the purchase server, blocking the calling thread, to validate a Nutaku payment by the SDK's
 * payment id. The returned ValidatePayResult is successful when the server accepted the receipt;
 * otherwise it holds the server's state code and message (5013: the order is not paid) or -1 when
 * the server could not be reached. Callers run it on a background thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateNutakuPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证Nutaku支付票据
 */
public class CmdValidateNutakuPayReceipt {

    public ValidatePayResult validateNutakuPay(String paymentId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("payment_id", paymentId);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        return ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateNutakuPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields));
    }
}
