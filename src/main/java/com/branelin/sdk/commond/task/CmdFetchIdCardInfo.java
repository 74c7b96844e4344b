/*
 * Fetches the identity the current account was verified with from the anti-addiction host, once SDK
 * init has succeeded; a game uses it to tell whether the account is verified. The body holds only a
 * signed timestamp. A success state hands the reply's data object on as a
 * FetchIdCardInfoFinishMessage ({"birthday":"yyyy-MM-dd",...}). A refused state (the account is not
 * verified: 5024) ends in 100008 with the server's code and message, data that is not a JSON object
 * in 100011, a non-2xx reply in 100009, a transport failure in 100010, a body that could not be
 * built in 10070.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.FetchIdCardInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdFetchIdCardInfo extends SdkinitDependentSingleTask<BaseTaskStartInfo, FetchIdCardInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final BaseTask<BaseTaskStartInfo, FetchIdCardInfoFinishMessage>.CallbackHelper callbackHelper) {
        String requestBody;
        try {
            JSONObject requestBodyJson = new JSONObject();
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(requestBodyJson);
            requestBody = requestBodyJson.toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10070)
                    .setClientMessage("fetchIdCardInfoNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealNameRequest.class)
                .fetchIdCardInfo(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        LogUtil.i("CmdFetchIdCardInfo data:" + response.body().getData());
                        try {
                            callbackHelper.onFinish(new FetchIdCardInfoFinishMessage(new JSONObject(response.body().getData())));
                        } catch (Exception e) {
                            callbackHelper.onError(BranelinSDKError.newBuilder(100011)
                                    .setClientMessage("fetchIdCardInfoParamsParseError")
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    } else {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("fetchIdCardInfoNetworkError")
                                .setDomainCode(response.body().getState() == null ? -1 : response.body().getState().getCode())
                                .setDomainMessage(response.body().getState() == null ? "" : response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("fetchIdCardInfoNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("fetchIdCardInfoNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 2000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }
        }, 1);
    }

    /**
     * Init errors are left to the base class, which reports 10022.
     */
    @Override
    protected boolean onSdkinitError(BaseTaskStartInfo startInfo, BranelinSDKError errorResult) {
        return false;
    }
}
