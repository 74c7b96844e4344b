/*
 * Asks the purchase server, blocking the calling thread, to validate a Samsung Galaxy Store
 * purchase by its purchase id. The returned ValidatePayResult is successful when the server
 * accepted the receipt; otherwise it holds the server's state code and message (5013: the order is
 * not paid) or -1 when the server could not be reached. Callers run it on a background thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateSamsungPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证三星支付票据
 */
public class CmdValidateSamsungPayReceipt {

    public ValidatePayResult validateSamsungPay(String purchaseId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("purchase_id", purchaseId);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        return ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateSamsungPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields));
    }
}
