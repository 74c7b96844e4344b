/*
 * Asks the purchase server to validate an HMS IAP purchase: the purchase data JSON as HMS returned
 * it, its signature and the signature algorithm. The answer goes to ValidateHmsPayReceiptListener;
 * a rejected receipt carries the server's state code as the error's domain code (5013: not paid).
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateHmsPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证HMS支付票据
 */
public class CmdValidateHmsPayReceipt {

    /**
     * onSuccess: the server accepted the receipt; onFail: it did not, or could not be reached.
     */
    public interface ValidateHmsPayReceiptListener extends ReceiptValidator.Listener {
    }

    public void validateHmsPayReceipt(final ValidateHmsPayReceiptListener listener, String purchaseData, String signature, String signatureAlgorithm) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("purchase_data", purchaseData);
            fields.put("signature", signature);
            fields.put("algorithm", signatureAlgorithm);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateHmsPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields), "VerifyHmsPaymentFailed", listener);
    }
}
