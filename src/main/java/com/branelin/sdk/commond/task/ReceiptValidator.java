/*
 * The request side shared by the store receipt commands (CmdValidate*PayReceipt). Each command
 * builds its own body and Call through its router; this class stamps the body with a timestamp in
 * seconds, signs it for the headers, sends it and reads the answer the same way for every store.
 * A succeed state (code 0) means the server accepted the receipt. Any other state carries the
 * server's code and message, 5013 being the store's "this order is not paid". The blocking form
 * fills a ValidatePayResult (called from background threads); the listener form retries
 * transport failures and reports on the network thread, with error 100008 for a server state,
 * 100009 for a non-2xx reply and 100010 for a transport failure, as CmdValidateWeChatReceipt does.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

final class ReceiptValidator {

    /**
     * Builds a router call from the signed headers and the body string.
     */
    interface CallFactory {
        Call<SDKServerResponse> create(Map<String, String> headers, String body);
    }

    /**
     * Outcome of the listener form; each command adapts its own public listener to it.
     */
    interface Listener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    private ReceiptValidator() {
    }

    /**
     * Adds the timestamp in whole seconds and returns the body text. A field that cannot be put
     * leaves the body with the fields added before it.
     */
    static String body(JSONObject fields) {
        try {
            fields.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (Exception e) {
            LogUtil.e("receipt body error:" + e);
        }
        return fields.toString();
    }

    private static Call<SDKServerResponse> call(CallFactory factory, String body) {
        return factory.create(HeaderManager.getInstance().getHeaderSign(body), body);
    }

    /**
     * Blocks the calling thread for up to three attempts, 5 s apart. A transport failure gives
     * error code -1 with the Throwable's text.
     */
    static ValidatePayResult validate(CallFactory factory, String body) {
        final ValidatePayResult result = new ValidatePayResult();
        SDKRetrofitHelper.getInstance().syncEnqueue(call(factory, body), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponseState state = response.body() == null ? null : response.body().getState();
                if (SDKRetrofitHelper.isSucceedState(state)) {
                    result.setSuccess(true);
                } else if (state == null) {
                    onFailure(call, new Exception("no response state:" + response));
                } else {
                    result.setSuccess(false);
                    result.setErrorCode(state.getCode());
                    result.setErrorMsg(state.getMsg());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                result.setSuccess(false);
                result.setErrorCode(-1);
                result.setErrorMsg("network error:" + t);
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }
        }, 3);
        return result;
    }

    /**
     * Sends without blocking, with up to two attempts. failMessage is the client message of a
     * rejected receipt, e.g. "VerifyGooglePaymentFailed".
     */
    static void validate(CallFactory factory, String body, final String failMessage, final Listener listener) {
        SDKRetrofitHelper.getInstance().retryEnqueue(call(factory, body), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("validatePayReceiptNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() != null ? response.body().toString() : "")
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    listener.onSuccess();
                } else {
                    SDKServerResponseState state = response.body().getState();
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage(failMessage)
                            .setDomainCode(state == null ? -1 : state.getCode())
                            .setDomainMessage(state == null ? "" : state.getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("validatePayReceiptNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                LogUtil.e("验证票据网络问题:" + t);
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }
        }, 2);
    }
}
