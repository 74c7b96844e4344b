/*
 * Asks the anti-addiction host for the real-name state of the current player (the server knows the
 * player from the session and device headers) once SDK init has succeeded. The body holds only a
 * signed timestamp. Every reply that arrives is handed on whole as a RealNameInfoFinishMessage,
 * whatever its state code: BranelinSDKRealNameManager maps the codes (0 verified with the birthday,
 * 5024 not authenticated, 5026 verifying, ...) to real-name statuses. Only a request that could not
 * be made or answered ends in onError: 10068 when the body could not be built, 100009 for a non-2xx
 * reply, 100010 for a transport failure.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdQueryRealnameInfo extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final BaseTask<BaseTaskStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String requestBody;
        try {
            JSONObject requestBodyJson = new JSONObject();
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(requestBodyJson);
            requestBody = requestBodyJson.toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10068)
                    .setClientMessage("queryRealnameInfoNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealNameRequest.class)
                .queryRealnameInfo(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogUtil.i("CmdQueryRealnameInfo reply:" + response.body().getOriginData());
                    try {
                        callbackHelper.onFinish(new RealNameInfoFinishMessage(new JSONObject(response.body().getOriginData())));
                    } catch (Exception e) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100011)
                                .setClientMessage("queryRealnameInfoParamsParseError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("queryRealnameInfoNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("queryRealnameInfoNetworkError")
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
