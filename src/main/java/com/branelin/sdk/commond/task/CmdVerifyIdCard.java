/*
 * Deprecated task that checks an ID card number and a real name with the server once SDK
 * initialisation has succeeded. SdkinitDependentSingleTask calls onSdkinitFinish on the main
 * thread, which builds a signed JSON body with getRequestBodyString and posts it to the addiction
 * host through VerifyIdCardRequest. The result reaches callbackHelper: onFinish receives the
 * server state's message on success, and onError receives 100008 for a rejected state, 100009 for
 * a non-2xx reply, 100010 for a transport failure or 10062 when the body could not be built.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.VerifyIdCardRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * 身份验证
 */

@Deprecated
public class CmdVerifyIdCard extends SdkinitDependentSingleTask<IdCardStartInfo, String> {

    @Override
    public String getTaskName() {
        return null;
    }


    /**
     * Called only after CmdSdkinit has finished without error, and always on the main thread.
     */
    @Override
    protected void onSdkinitFinish(final IdCardStartInfo startInfo, final BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBodyString = getRequestBodyString(startInfo.getIdCardNum(), startInfo.getRealName(), callbackHelper);
        // A blank body means either that callbackHelper is null or that the 10062 error has
        // already been sent, so no request is made.
        if (StringUtil.isBlank(requestBodyString)) {
            return;
        }
        SDKRetrofitHelper retrofitHelper = SDKRetrofitHelper.getInstance();
        // This request goes through the addiction host's Retrofit, not the purchase host's.
        VerifyIdCardRequest verifyIdCardRequest = SdkUrlManager.getAddictionHost().create(VerifyIdCardRequest.class);
        Call<SDKServerResponse> call = verifyIdCardRequest.verifyIdCard(HeaderManager.getInstance().getHeadersMap(), requestBodyString);
        // Passes 1 as the last argument to retryEnqueue, with a 5 second delay between attempts.
        // Intermediate failures are ignored.
        retrofitHelper.retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (callbackHelper != null) {
                            // The task's finish value is the message text of the server state, not
                            // any data field of the body.
                            callbackHelper.onFinish(response.body().getState().getMsg());
                        }
                    } else {
                        if (callbackHelper != null) {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("verifyIdCardNetworkError")
                                    .setDomainCode(response.body().getState().getCode())
                                    .setDomainMessage(response.body().getState().getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if (callbackHelper != null) {
                        // For a non-2xx reply, the HTTP status becomes the domain code, and the
                        // body's string form, or an empty string, becomes the domain message.
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("verifyIdCardNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (callbackHelper != null) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }
        }, 1);
    }

    /**
     * Returns null without a request when callbackHelper is null. The body holds id_card_num,
     * real_name and a timestamp in seconds, and WebUtil.encryptSHA256 runs on it before it is
     * serialised.
     */
    private String getRequestBodyString(String idCardNum, String realName, BaseTask<IdCardStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBodyString = null;
        if (callbackHelper != null) {
            try {
                JSONObject requestBodyJson = new JSONObject();
                requestBodyJson.put("id_card_num", idCardNum);
                requestBodyJson.put("real_name", realName);
                requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
                WebUtil.encryptSHA256(requestBodyJson);
                requestBodyString = requestBodyJson.toString();
                // A build failure or an empty result is reported as client error 10062. The caller
                // still sees a blank string and stops.
                if (TextUtils.isEmpty(requestBodyString)) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(10062)
                            .setClientMessage("verifyIdCardNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            } catch (Exception e) {
                callbackHelper.onError(BranelinSDKError.newBuilder(10062)
                        .setClientMessage("verifyIdCardNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        }
        return requestBodyString;
    }

    /**
     * Returning false means the base class reports initialisation failures as error 10022 itself.
     */
    @Override
    protected boolean onSdkinitError(IdCardStartInfo startInfo, BranelinSDKError error) {
        return false;
    }
}
