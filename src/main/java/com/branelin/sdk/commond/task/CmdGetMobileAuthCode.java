/*
 * Requests an SMS verification code for a phone number, as a task that runs after SDK
 * initialisation. When initialisation finishes, onSdkinitFinish passes the phone number and the
 * task's CallbackHelper to getMobileAuthCode. That method builds a timestamped JSON body processed
 * by WebUtil.encryptSHA256 and sends it with HeaderManager's headers map through the account
 * Retrofit service. Every outcome, including a failure to build the body, is reported through the
 * same CallbackHelper via onFinish or onError. If the body cannot be built, nothing is sent.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.MobileAuthCodeStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.MobileAuthCodeRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

/**
 * 获取短信验证码 的task
 */
public class CmdGetMobileAuthCode extends SdkinitDependentSingleTask<MobileAuthCodeStartInfo, String> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(MobileAuthCodeStartInfo task,
            BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callback) {
        // The phone number is passed on unchecked. A null number leaves phone_number out of the
        // JSON, since org.json's put removes a key given null.
        getMobileAuthCode(task.getPhoneNumber(), callback);
    }

    @Override
    protected boolean onSdkinitError(MobileAuthCodeStartInfo task, BranelinSDKError e) {
        return false;
    }

    private void getMobileAuthCode(String phoneNumber,
            final BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        String requestBody = getRequestBodyString(phoneNumber, callbackHelper);
        // getRequestBodyString has already reported any failure to callbackHelper, so a blank
        // result just stops here without a second error.
        if (StringUtil.isBlank(requestBody)) {
            return;
        }
        MobileAuthCodeRequest request = SdkUrlManager.getAccountRetrofit()
                .create(MobileAuthCodeRequest.class);
        // This request sends HeaderManager's full headers map rather than a signature computed
        // from the body.
        Call<SDKServerResponse> call = request.getMobileAuthCode(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    SDKServerResponseState state = response.body().getState();
                    if (SDKRetrofitHelper.isSucceedState(state)) {
                        // The value handed to onFinish is response.message(), the HTTP reason text
                        // of the reply, not the body's data field.
                        String message = response.message();
                        if (null != callbackHelper) {
                            callbackHelper.onFinish(message);
                        }
                    } else {
                        if (null != callbackHelper) {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("getMobileAuthCodeNetworkError")
                                    .setDomainCode(state.getCode())
                                    .setDomainMessage(state.getMsg())
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }
                } else {
                    if (null != callbackHelper) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                                .setClientMessage("getMobileAuthCodeNetworkError")
                                .setDomainCode(response.code())
                                .setDomainMessage(null == response.body() ? "" : response.body().toString())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (null != callbackHelper) {
                    // Transport failures are tagged with the client domain and code 100010. The
                    // HTTP and state errors above use the server domain.
                    callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("getMobileAuthCodeNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // The delay is a constant 5 * 1000 for every retryCount.
                long time = 5 * 1000;
                return time;
            }
        }, 1);
    }

    private String getRequestBodyString(String phoneNumber,
            BaseTask<MobileAuthCodeStartInfo, String>.CallbackHelper callbackHelper) {
        // Without a callbackHelper this returns null at once, so no request is made when there is
        // nowhere to report the result.
        if (null != callbackHelper) {
            try {
                JSONObject jsObj = new JSONObject();
                jsObj.put("phone_number", phoneNumber);
                // The timestamp is in whole seconds, so 1234567 ms becomes 1234.
                jsObj.put("timestamp", System.currentTimeMillis() / 1000);
                // This runs on the JSON object before it is serialised, so the body string is
                // taken after this call has processed jsObj.
                WebUtil.encryptSHA256(jsObj);
                String body = jsObj.toString();
                if (TextUtils.isEmpty(body)) {
                    // An empty body and any thrown exception both report 10059 to the helper and
                    // fall through to return null.
                    callbackHelper.onError(BranelinSDKError.newBuilder(10059)
                            .setClientMessage("getMobileAuthCodeNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                } else {
                    return body;
                }
            } catch (Exception e) {
                callbackHelper.onError(BranelinSDKError.newBuilder(10059)
                        .setClientMessage("getMobileAuthCodeNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
        }
        return null;
    }
}
