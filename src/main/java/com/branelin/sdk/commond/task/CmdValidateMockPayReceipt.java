/*
 * Has the purchase server validate the receipt of a mock pay payment. The body carries the
 * payment ID and a timestamp in seconds, passed through WebUtil.encryptSHA256 and sent with the
 * signed headers. A succeed state means the payment counts as paid, and callback.success gets the
 * reply's data text; a payment the server does not see as paid answers state 5013. Errors reach
 * callback.failure: 100008 for a rejected state (domain code = the server's code), 100009 for a
 * non-2xx reply, 100010 for a transport failure. The callback is called on the request thread.
 * Other channels whose receipt is only a payment ID (e-point) override channel and request.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateMockPayReceiptRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdValidateMockPayReceipt {

    /** The channel's name in the error messages ("validate<channel>PayReceiptFailed" ...). */
    protected String channel() {
        return "Mock";
    }

    /** The channel's validation request for a signed body. */
    protected Call<SDKServerResponse> request(String body) {
        return SdkUrlManager.getPurchaseRetrofit().create(ValidateMockPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeaderSign(body), body);
    }

    public void validate(String paymentId, final BranelinSDKCallback<String> callback) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payment_id", paymentId);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(jsonObject);
            body = jsonObject.toString();
        } catch (Exception e) {
            callback.failure(BranelinSDKError.newBuilder(10045)
                    .setClientMessage("validate" + channel() + "PayReceiptError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = request(body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful()) {
                    callback.failure(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("validate" + channel() + "PayReceiptNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    callback.failure(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("validate" + channel() + "PayReceiptFailed")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else {
                    callback.success(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callback.failure(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("validate" + channel() + "PayReceiptNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 2000;
            }
        }, 2);
    }
}
