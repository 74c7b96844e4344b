/*
 * Asks the purchase server, blocking the calling thread, to validate a Cafe Bazaar (Poolakey)
 * purchase by its purchase token and product id. The returned ValidatePayResult is successful when
 * the server accepted the receipt; otherwise it holds the server's state code and message (5013:
 * the order is not paid) or -1 when the server could not be reached. Callers run it on a
 * background thread.
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateBazzarPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证Bazzar支付票据
 */
public class CmdValidateBazzarPayReceipt {

    public ValidatePayResult validateBazzarPay(String purchaseToken, String productId) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("purchase_token", purchaseToken);
            fields.put("product_id", productId);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        return ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateBazzarPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields));
    }
}
