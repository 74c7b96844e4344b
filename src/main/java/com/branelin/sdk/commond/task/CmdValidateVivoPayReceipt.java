/*
 * Asks the purchase server to validate a vivo payment: the SDK's payment id and the order number
 * vivo gave it. The answer goes to ValidateVivoPayReceiptListener; a rejected receipt carries the
 * server's state code as the error's domain code (5013: not paid).
 */
package com.branelin.sdk.commond.task;

import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateVivoPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证VIVO支付票据
 */
public class CmdValidateVivoPayReceipt {

    /**
     * onSuccess: the server accepted the receipt; onFail: it did not, or could not be reached.
     */
    public interface ValidateVivoPayReceiptListener extends ReceiptValidator.Listener {
    }

    public void validateVivoPayReceipt(final ValidateVivoPayReceiptListener listener, String paymentId, String vivoOrderNumber) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("payment_id", paymentId);
            fields.put("order_number", vivoOrderNumber);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateVivoPayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields), "VerifyVivoPaymentFailed", listener);
    }
}
