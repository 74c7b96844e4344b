/*
 * Asks the anti-addiction host, before an order, how much the player has paid and whether the order
 * amount may be paid (the minors' limits), once SDK init has succeeded. The order amount is the one
 * the caller stored with BranelinSDKRealNameManager.setAmount; it is also kept as the query amount
 * of BranelinSDKRealnamePaidAmountInfo. The signed body holds amount and a timestamp. A success
 * state hands on the whole reply as a RealNameInfoFinishMessage, whose data the managers read
 * ({"amount":n,"status":"NORMAL"|"FORBIDDEN_..."}). A refused state ends in 100008 with the server's
 * code and message, a non-2xx reply in 100009, a transport failure in 100010, a body that could not
 * be built in 10071.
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
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdFetchPaidAmount extends SdkinitDependentSingleTask<BaseTaskStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(BaseTaskStartInfo startInfo, final BaseTask<BaseTaskStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        int amount = BranelinSDKRealNameManager.getAmount();
        BranelinSDKRealnamePaidAmountInfo.setQueryAmount(amount);
        String requestBody;
        try {
            JSONObject requestBodyJson = new JSONObject();
            requestBodyJson.put("amount", amount);
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(requestBodyJson);
            requestBody = requestBodyJson.toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10071)
                    .setClientMessage("fetchPaidAmountNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealNameRequest.class)
                .fetchPaidAmount(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogUtil.i("CmdFetchPaidAmount reply:" + response.body().getOriginData());
                    if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("fetchPaidAmountNetworkError")
                                .setDomainCode(response.body().getState() == null ? -1 : response.body().getState().getCode())
                                .setDomainMessage(response.body().getState() == null ? "" : response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                        return;
                    }
                    try {
                        callbackHelper.onFinish(new RealNameInfoFinishMessage(new JSONObject(response.body().getOriginData())));
                    } catch (Exception e) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100011)
                                .setClientMessage("fetchPaidAmountParamsParseError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("fetchPaidAmountNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("fetchPaidAmountNetworkError")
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
