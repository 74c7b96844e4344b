/*
 * Asks the purchase server whether an Alipay payment has been paid, in the two forms the WeChat
 * validator has. The blocking form (used by the pending-payment recheck) sends payment_id and
 * payment_method and returns a ValidatePayResult: success on a succeed state, otherwise the
 * server's code and message (5013 = not paid), or -1 on a transport failure. The listener form
 * also sends the Alipay trade number as transaction_id and reports onSuccess, or onFail with
 * 100008 (client message VerifyAliPaymentFailed for state 5013, so callers can drop the order),
 * 100009 for a non-2xx reply, 100010 for a transport failure, 10045 when the body cannot be built.
 * Both bodies carry a timestamp in seconds and pass WebUtil.encryptSHA256; empty values are left
 * out.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateAliPayReceiptRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdValidateAliPayReceipt {

    /**
     * Callback of the asynchronous form. Each path of the callback below calls at most one of
     * these two methods, and none of them when the listener passed in is null.
     */
    public interface ValidateAliPayReceiptListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    /**
     * No body or transport problem escapes as an exception. Each such failure writes success
     * false, a code and a message into the returned result, so callers only inspect the result.
     */
    public ValidatePayResult validateAliPayReceipt(String payment_id, String payment_method) {
        // Final so the anonymous callback can write into it. The same object is returned after
        // syncEnqueue, so it holds whatever the callbacks set before that call came back.
        final ValidatePayResult validatePayResult = new ValidatePayResult();
        String requestBodyString;
        try {
            // This form has no trade number. The null first argument leaves transaction_id out of
            // the body.
            requestBodyString = getRequestBodyString(null, payment_id, payment_method);
        } catch (Exception e) {
            validatePayResult.setSuccess(false);
            validatePayResult.setErrorCode(-1);
            validatePayResult.setErrorMsg("request body error:" + e);
            return validatePayResult;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(ValidateAliPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // The result is returned right after this call, so it depends on syncEnqueue having
        // delivered onResponse or onFailure before returning.
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Unlike the listener form, the HTTP status is not checked first; only the body's
                // state decides the outcome.
                SDKServerResponseState state = response.body().getState();
                if (SDKRetrofitHelper.isSucceedState(state)) {
                    validatePayResult.setSuccess(true);
                } else {
                    validatePayResult.setSuccess(false);
                    // A missing state is mapped to -1, the same code a transport failure or a body
                    // error gets, so -1 alone does not tell these cases apart.
                    validatePayResult.setErrorCode(state == null ? -1 : state.getCode());
                    validatePayResult.setErrorMsg(state == null ? "no state" : state.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                validatePayResult.setSuccess(false);
                validatePayResult.setErrorCode(-1);
                validatePayResult.setErrorMsg("network error:" + t);
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // 5000 ms between attempts of the blocking call. This delay and the 3 below are
                // what syncEnqueue receives.
                return 5 * 1000;
            }
        }, 3);
        return validatePayResult;
    }

    /**
     * aliTradeNo is sent as transaction_id. When it is null or empty, the body is built exactly as
     * in the blocking form.
     */
    public void validateAliPayReceipt(final ValidateAliPayReceiptListener listener, String aliTradeNo, String payment_id, String payment_method) {
        String requestBodyString;
        try {
            requestBodyString = getRequestBodyString(aliTradeNo, payment_id, payment_method);
        } catch (Exception e) {
            if (listener != null) {
                listener.onFail(BranelinSDKError.newBuilder(10045)
                        .setClientMessage("validateAliPayReceiptNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(ValidateAliPayReceiptRequest.class)
                .validate(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // The request is still sent when the listener is null, but every outcome is then dropped.
        // Attempts use a 15-second delay and the count 2.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (listener == null) {
                    return;
                }
                // The HTTP status is checked before the body state. A non-2xx reply ends in 100009
                // with the HTTP code as domain code, and the state is never read.
                if (response.isSuccessful()) {
                    SDKServerResponseState state = response.body().getState();
                    if (SDKRetrofitHelper.isSucceedState(state)) {
                        listener.onSuccess();
                    } else {
                        // Example: state code 4001 gives 100008 with client message
                        // validateAliPayReceiptNetworkError and domain code 4001, while 5013
                        // changes only the client message. A null state gives domain code -1 and
                        // an empty message.
                        listener.onFail(BranelinSDKError.newBuilder(100008)
                                .setClientMessage(state != null && state.getCode() == 5013
                                        ? "VerifyAliPaymentFailed" : "validateAliPayReceiptNetworkError")
                                .setDomainCode(state == null ? -1 : state.getCode())
                                .setDomainMessage(state == null ? "" : state.getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("validateAliPayReceiptNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    // t becomes the error's exception, so callers can look at the transport cause.
                    listener.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("validateAliPayReceiptNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // 15 seconds between attempts, three times the wait of the blocking form.
                return 15 * 1000;
            }
        }, 2);
    }

    /**
     * Shared by both forms. TextUtils.isEmpty treats null and "" alike, so (null, "p1", "m")
     * yields only payment_id, payment_method and timestamp.
     */
    private String getRequestBodyString(String aliTradeNo, String payment_id, String payment_method) throws Exception {
        JSONObject requestBodyJson = new JSONObject();
        if (!TextUtils.isEmpty(aliTradeNo))
            requestBodyJson.put("transaction_id", aliTradeNo);
        if (!TextUtils.isEmpty(payment_id))
            requestBodyJson.put("payment_id", payment_id);
        if (!TextUtils.isEmpty(payment_method))
            requestBodyJson.put("payment_method", payment_method);
        // Seconds, not milliseconds: 1700000000999 ms becomes 1700000000.
        requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
        // Runs after every field is put, so it sees the complete body. Its return value is not
        // used, so any effect it has must come from changing requestBodyJson before toString. A
        // field added after this line would not be seen by it.
        WebUtil.encryptSHA256(requestBodyJson);
        return requestBodyJson.toString();
    }
}
