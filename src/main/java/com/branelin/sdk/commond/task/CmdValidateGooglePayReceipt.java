/*
 * Asks the purchase server to validate a Google Play purchase: the purchase's original JSON, its
 * signature and, for pre-registration rewards, the character data in accountInfo (sent only when
 * it holds something). The answer goes to ValidateGooglePayReceiptListener; a rejected receipt
 * carries the server's state code as the error's domain code (5013: not paid).
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateGooglePayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证谷歌支付票据
 */
public class CmdValidateGooglePayReceipt {

    /**
     * onSuccess: the server accepted the receipt; onFail: it did not, or could not be reached.
     */
    public interface ValidateGooglePayReceiptListener extends ReceiptValidator.Listener {
    }

    public void validateGooglePayReceipt(final ValidateGooglePayReceiptListener listener, String originalJson, String signature, JSONObject accountInfo) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("purchase_data", originalJson);
            fields.put("signature", signature);
            if (accountInfo != null && accountInfo.length() > 0) {
                fields.put("account_info", accountInfo);
            }
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateGooglePayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields), "VerifyGooglePaymentFailed", listener);
    }
}
