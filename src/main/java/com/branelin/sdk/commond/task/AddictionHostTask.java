/*
 * Base of the tasks that send one signed request to the anti-addiction host once SDK init has
 * succeeded (CmdQueryRealnameInfo, CmdRealnameAuthentication, CmdFetchPaidAmount,
 * CmdFetchIdCardInfo). The body holds the task's own fields and a timestamp in seconds, passed
 * through WebUtil.encryptSHA256, and goes with the headers map; a transport failure is retried once
 * two seconds later. A reply is read into the finish message by read; where only a succeeded state
 * counts, a refused one ends in 100008 with the server's code and message. Other errors: the task's
 * body error code when the body could not be built, 100011 when the reply cannot be read, 100009
 * for a non-2xx reply, 100010 for a transport failure; every message starts with the task's name.
 * Init errors are left to the base class, which reports 10022.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public abstract class AddictionHostTask<StartInfo extends BaseTaskStartInfo, FinishMessage> extends SdkinitDependentSingleTask<StartInfo, FinishMessage> {

    /** The start of the error messages ("<name>NetworkError", "<name>ParamsParseError"). */
    protected abstract String name();

    /** The client error code of a body that could not be built. */
    protected abstract int bodyErrorCode();

    /** Puts the task's own fields into the body, before the timestamp. */
    protected void fields(StartInfo startInfo, JSONObject body) throws Exception {
    }

    protected abstract Call<SDKServerResponse> request(RealNameRequest host, Map<String, String> headers, String body);

    /** Whether a refused state ends in 100008 instead of being read. */
    protected boolean succeededStateOnly() {
        return false;
    }

    protected abstract FinishMessage read(SDKServerResponse reply) throws Exception;

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(StartInfo startInfo, final BaseTask<StartInfo, FinishMessage>.CallbackHelper callbackHelper) {
        String requestBody;
        try {
            JSONObject requestBodyJson = new JSONObject();
            fields(startInfo, requestBodyJson);
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(requestBodyJson);
            requestBody = requestBodyJson.toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(bodyErrorCode())
                    .setClientMessage(name() + "NetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = request(SdkUrlManager.getAddictionHost().create(RealNameRequest.class),
                HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                SDKServerResponse reply = response.body();
                if (!response.isSuccessful() || reply == null) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage(name() + "NetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(reply == null ? "" : reply.toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                LogUtil.i(getClass().getSimpleName() + " reply:" + reply.getOriginData());
                if (succeededStateOnly() && !SDKRetrofitHelper.isSucceedState(reply.getState())) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                            .setClientMessage(name() + "NetworkError")
                            .setDomainCode(reply.getState() == null ? -1 : reply.getState().getCode())
                            .setDomainMessage(reply.getState() == null ? "" : reply.getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                try {
                    callbackHelper.onFinish(read(reply));
                } catch (Exception e) {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100011)
                            .setClientMessage(name() + "ParamsParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage(name() + "NetworkError")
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

    @Override
    protected boolean onSdkinitError(StartInfo startInfo, BranelinSDKError errorResult) {
        return false;
    }
}
