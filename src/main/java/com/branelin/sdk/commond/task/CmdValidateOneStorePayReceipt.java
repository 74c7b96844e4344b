/*
 * Asks the purchase server to validate a ONE store purchase: package name, product id, purchase
 * token, the store code of the user's ONE store and whether it is a subscription. The callback
 * gets success with an empty string, or a core error in the server domain whose domain code is
 * the server's state code (5013: not paid), or -1 when the server could not be reached.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateOneStorePayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证ONE store支付票据
 */
public class CmdValidateOneStorePayReceipt {

    public void validateOnestoreReceipt(String packageName, String productId, String purchaseToken, String storeCode,
                                        final BranelinCoreCallback<String> callback, boolean isSubscription) {
        JSONObject fields = new JSONObject();
        try {
            fields.put("package_name", packageName);
            fields.put("product_id", productId);
            fields.put("purchase_token", purchaseToken);
            fields.put("store_code", storeCode);
            fields.put("is_subscription", isSubscription);
        } catch (Exception e) {
            // the body keeps the fields put so far
        }
        ReceiptValidator.validate(SdkUrlManager.getPurchaseRetrofit().create(ValidateOneStorePayReceiptRequest.class)::validate,
                ReceiptValidator.body(fields), "VerifyOneStorePaymentFailed", new ReceiptValidator.Listener() {
                    @Override
                    public void onSuccess() {
                        callback.success("");
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        callback.failure(BranelinCoreError.newBuilder("SDKErrorDomainSDKServer")
                                .setDomainCode(error.getClientCode() == 100008 ? error.getDomainCode() : -1)
                                .setDomainMessage(error.getDomainMessage())
                                .setClientMessage(error.getClientMessage())
                                .setException(error.getException())
                                .build());
                    }
                });
    }
}
