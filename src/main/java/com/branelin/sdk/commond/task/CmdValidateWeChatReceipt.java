/*
 * Asks the purchase server to validate a WeChat payment in two ways: one form returns a
 * ValidatePayResult that the syncEnqueue callbacks fill in, and the other reports through
 * ValidateWeChatPayReceiptListener. Both forms build a JSON body with a timestamp in seconds, pass
 * it through WebUtil.encryptSHA256, and post it with the shared header map through a
 * ValidateWeChatPayReceiptRequest proxy. The listener form must store its listener in a field
 * before startAccessServer runs, because getRequestBodyString and every callback read it from that
 * field. That form also re-sends itself on the main thread when the server answers with state code
 * 1022, and retryTimes counts those re-sends. Its errors use code 100008 for server states, 100009
 * for non-2xx HTTP replies and 100010 for transport failures.
 */
package com.branelin.sdk.commond.task;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ValidateWeChatPayReceiptRequest;

import org.json.JSONObject;

/**
 * 说明 验证微信支付票据
 */

public class CmdValidateWeChatReceipt {

    /**
     * Counts delayed re-sends caused by state 1022 and is shared by every call on this instance;
     * the shown code only ever increments it. Trace: the first 1022 takes it from 0 to 1 and
     * re-sends, the second takes it to 2 and re-sends, and the third fails because the value is
     * already 2.
     */
    private int retryTimes;

    /**
     * Set by the listener overload on every call, so a later call on the same instance replaces
     * the listener that earlier pending requests will report to.
     */
    private ValidateWeChatPayReceiptListener mCmdValidateWeChatPayReceiptListener;

    /**
     * Callback contract of the listener overload: onSuccess takes no data, and onFail takes an
     * error built in this class.
     */
    public interface ValidateWeChatPayReceiptListener {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }

    /**
     * Returns the same ValidatePayResult object that the anonymous callback writes into. A caller
     * therefore sees success, code and message exactly as the callbacks have set them, or the
     * defaults if no callback set anything.
     */
    public ValidatePayResult validateWeChatPayReceipt(String payment_id, String payment_method) {
        final ValidatePayResult validatePayResult = new ValidatePayResult();
        String requestBodyString = "";
        try {
            JSONObject requestBodyJson = new JSONObject();
            // An empty payment_id or payment_method leaves that key out of the body instead of
            // sending an empty value.
            if (!TextUtils.isEmpty(payment_id))
                requestBodyJson.put("payment_id", payment_id);
            if (!TextUtils.isEmpty(payment_method))
                requestBodyJson.put("payment_method", payment_method);
            // The timestamp is in whole seconds, for example 1700000000123 ms becomes 1700000000.
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            // Runs on the JSON before toString, so whatever it changes in requestBodyJson becomes
            // part of the body that is sent.
            WebUtil.encryptSHA256(requestBodyJson);
            requestBodyString = requestBodyJson.toString();
        } catch (Exception e) {

        }
        // When building the body threw, requestBodyString is still the empty string and the method
        // returns the untouched default result without a network call.
        if (StringUtil.isBlank(requestBodyString)) {
            return validatePayResult;
        } else {
            SDKRetrofitHelper retrofitHelper = SDKRetrofitHelper.getInstance();
            // The proxy comes from the purchase Retrofit instance, so the request goes to that
            // host.
            ValidateWeChatPayReceiptRequest validateWeChatPayReceiptRequest = SdkUrlManager.getPurchaseRetrofit().create(ValidateWeChatPayReceiptRequest.class);
            Call<SDKServerResponse> call = validateWeChatPayReceiptRequest.validate(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
            // The last argument to syncEnqueue is 3, and onRetryDelay asks for a 5 second wait
            // between attempts.
            retrofitHelper.syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                @Override
                public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                    // A succeed state marks the result successful; every other state copies the
                    // server's code and message into the result.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        validatePayResult.setSuccess(true);
                    } else {
                        SDKServerResponseState sdkServerResponseState = response.body().getState();
                        validatePayResult.setSuccess(false);
                        validatePayResult.setErrorCode(sdkServerResponseState.getCode());
                        validatePayResult.setErrorMsg(sdkServerResponseState.getMsg());
                    }
                }

                @Override
                public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                }

                @Override
                public long onRetryDelay(int retryCount) {
                    return 5 * 1000;
                }

                @Override
                public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                    // A transport failure is reported as code -1, with the Throwable's string
                    // appended to "network error:".
                    validatePayResult.setSuccess(false);
                    validatePayResult.setErrorCode(-1);
                    validatePayResult.setErrorMsg("network error:" + t);
                }
            }, 3);
            return validatePayResult;
        }
    }

    /**
     * Entry point of the listener form. The listener has to be stored first, because
     * startAccessServer returns without a request when it is missing.
     */
    public void validateWeChatPayReceipt(ValidateWeChatPayReceiptListener validateWeChatPayReceiptListener, final String payment_id, final String wechatOrderId, final String payment_method) {
        this.mCmdValidateWeChatPayReceiptListener = validateWeChatPayReceiptListener;
        startAccessServer(payment_id, wechatOrderId, payment_method);
    }

    /**
     * Sends one validation request. It is also called again by the delayed Runnable after a 1022
     * state, with the same three arguments, so the body and its timestamp are rebuilt on every
     * send.
     */
    private void startAccessServer(final String payment_id, final String wechatOrderId, final String payment_method) {
        String requestBodyString = getRequestBodyString(payment_id, wechatOrderId, payment_method);
        // A blank body means either that there is no listener or that getRequestBodyString has
        // already reported a 10045 client error, so nothing is sent.
        if (StringUtil.isBlank(requestBodyString)) {
            return;
        }
        SDKRetrofitHelper retrofitHelper = SDKRetrofitHelper.getInstance();
        ValidateWeChatPayReceiptRequest validateWeChatPayReceiptRequest = SdkUrlManager.getPurchaseRetrofit().create(ValidateWeChatPayReceiptRequest.class);
        Call<SDKServerResponse> call = validateWeChatPayReceiptRequest.validate(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // Passes 2 as the last argument and asks for 15 seconds between attempts. This retry is
        // separate from the 1022 re-send below.
        retrofitHelper.retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                // A failed intermediate attempt is only logged; the listener hears about transport
                // problems only through onFailure.
                LogUtil.e("验证票据网络问题");
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Only a 2xx HTTP reply gets its body state inspected. Any other HTTP code goes to
                // the 100009 branch.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (mCmdValidateWeChatPayReceiptListener != null) {
                            mCmdValidateWeChatPayReceiptListener.onSuccess();
                        }
                    } else if (isServerRetryState(response.body().getState())) {
                        LogUtil.e("SDK验证票据返回1022，重试");
                        // When the cap is reached, the failure carries the HTTP code and the
                        // body's string form rather than the server state.
                        if (retryTimes >= 2) {
                            if (mCmdValidateWeChatPayReceiptListener != null) {
                                mCmdValidateWeChatPayReceiptListener.onFail(
                                        BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("validateWeChatPayReceiptNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                                .setErrorDomain("SDKErrorDomainSDKServer").build()
                                );
                            }
                        } else {
                            retryTimes++;
                            // The Handler is bound to the main Looper, so the re-send runs on the
                            // main thread 15 seconds later, whatever thread delivered this
                            // response.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAccessServer(payment_id, wechatOrderId, payment_method);
                                }
                            }, 15 * 1000);
                        }
                    } else {
                        if (mCmdValidateWeChatPayReceiptListener != null) {
                            // State 5013 gets the client message VerifyWechatPaymentFailed. Every
                            // other state gets validateWeChatPayReceiptNetworkError. Both keep
                            // error code 100008 and the server's code and message.
                            if (response.body().getState().getCode() == 5013) {
                                mCmdValidateWeChatPayReceiptListener.onFail(
                                        BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("VerifyWechatPaymentFailed")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer").build()
                                );
                            } else {
                                mCmdValidateWeChatPayReceiptListener.onFail(
                                        BranelinSDKError.newBuilder(100008)
                                                .setClientMessage("validateWeChatPayReceiptNetworkError")
                                                .setDomainCode(response.body().getState().getCode())
                                                .setDomainMessage(response.body().getState().getMsg())
                                                .setErrorDomain("SDKErrorDomainSDKServer").build()
                                );
                            }

                        }
                    }
                } else {
                    // For a non-2xx reply, the domain code is the HTTP status, and the domain
                    // message is the body's string form, or empty when there is no body.
                    if (mCmdValidateWeChatPayReceiptListener != null) {
                        mCmdValidateWeChatPayReceiptListener.onFail(
                                BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("validateGooglePayReceiptNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() != null ? response.body().toString() : "")
                                        .setErrorDomain("SDKErrorDomainSDKServer").build()
                        );
                    }
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 15 * 1000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Reached when the call itself fails. The Throwable is attached to a 100010 error.
                t.printStackTrace();
                if (mCmdValidateWeChatPayReceiptListener != null) {
                    mCmdValidateWeChatPayReceiptListener.onFail(
                            BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("validateWeChatPayReceiptNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build()
                    );
                }
            }
        }, 2);
    }

    /**
     * Returns null, without reporting anything, when no listener is set; this is how
     * startAccessServer ends up sending no request. When building the body fails, it reports a
     * 10045 client-domain error to the listener and returns null or an empty string.
     */
    private String getRequestBodyString(String payment_id, String wechatOrderId, String payment_method) {
        String requestBodyString = null;
        if (mCmdValidateWeChatPayReceiptListener != null) {
            try {
                JSONObject requestBodyJson = new JSONObject();
                // The WeChat order id is sent as transaction_id, and empty values are left out of
                // the body just like payment_id and payment_method.
                if (!TextUtils.isEmpty(wechatOrderId))
                    requestBodyJson.put("transaction_id", wechatOrderId);
                if (!TextUtils.isEmpty(payment_id))
                    requestBodyJson.put("payment_id", payment_id);
                requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
                if (!TextUtils.isEmpty(payment_method))
                    requestBodyJson.put("payment_method", payment_method);
                WebUtil.encryptSHA256(requestBodyJson);
                requestBodyString = requestBodyJson.toString();
                if (TextUtils.isEmpty(requestBodyString)) {
                    mCmdValidateWeChatPayReceiptListener.onFail(
                            BranelinSDKError.newBuilder(10045)
                                    .setClientMessage("validateWeChatPayReceiptNetworkError")
                                    .setException(new Exception("requestBody is null"))
                                    .setErrorDomain("SDKErrorDomainSDKClient").build()
                    );
                }
            } catch (Exception e) {
                mCmdValidateWeChatPayReceiptListener.onFail(
                        BranelinSDKError.newBuilder(10045)
                                .setClientMessage("validateWeChatPayReceiptNetworkError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKClient").build()
                );
            }
        }
        return requestBodyString;
    }

    /**
     * Only code 1022 counts as a retry state; a null state counts as no retry.
     */
    private boolean isServerRetryState(final SDKServerResponseState sdkServerResponseState) {
        if (sdkServerResponseState == null) {
            return false;
        }
        if (sdkServerResponseState.getCode() == 1022) {
            return true;
        } else {
            return false;
        }
    }

}
