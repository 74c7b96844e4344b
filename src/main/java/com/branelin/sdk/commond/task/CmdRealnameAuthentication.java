/*
 * Submits a real name and an ID number to the anti-addiction host once SDK init has succeeded. A
 * blank name or an ID number that is not 18 characters (17 digits and a digit or X) is refused here
 * with client error 10065, before any request. Otherwise the signed body holds id_card_num,
 * real_name and a timestamp, and every reply that arrives is handed on whole as a
 * RealNameInfoFinishMessage, whatever its state code: BranelinSDKRealNameManager maps the codes
 * (0 verified with the birthday, 5034 ID illegal, 5023 verify failed, 5031 ID exists, ...) to
 * real-name statuses. A non-2xx reply ends in 100009, a transport failure in 100010.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.IdCardStartInfo;
import com.branelin.sdk.commond.Info.RealNameInfoFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.task.BaseTask;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdRealnameAuthentication extends SdkinitDependentSingleTask<IdCardStartInfo, RealNameInfoFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onSdkinitFinish(IdCardStartInfo startInfo, final BaseTask<IdCardStartInfo, RealNameInfoFinishMessage>.CallbackHelper callbackHelper) {
        String idCardNum = startInfo.getIdCardNum();
        String realName = startInfo.getRealName();
        if (StringUtil.isBlank(realName) || idCardNum == null || !idCardNum.matches("\\d{17}[\\dXx]")) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10065)
                    .setClientMessage(StringUtil.isBlank(realName) ? "realnameAuthNameEmpty" : "realnameAuthIdCardIllegal")
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        String requestBody;
        try {
            JSONObject requestBodyJson = new JSONObject();
            requestBodyJson.put("id_card_num", idCardNum);
            requestBodyJson.put("real_name", realName);
            requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(requestBodyJson);
            requestBody = requestBodyJson.toString();
        } catch (Exception e) {
            callbackHelper.onError(BranelinSDKError.newBuilder(10065)
                    .setClientMessage("realnameAuthNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealNameRequest.class)
                .realnameAuthentication(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    LogUtil.i("CmdRealnameAuthentication reply:" + response.body().getOriginData());
                    try {
                        callbackHelper.onFinish(new RealNameInfoFinishMessage(new JSONObject(response.body().getOriginData())));
                    } catch (Exception e) {
                        callbackHelper.onError(BranelinSDKError.newBuilder(100011)
                                .setClientMessage("realnameAuthParamsParseError")
                                .setException(e)
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    callbackHelper.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("realnameAuthNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callbackHelper.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("realnameAuthNetworkError")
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
    protected boolean onSdkinitError(IdCardStartInfo startInfo, BranelinSDKError errorResult) {
        return false;
    }
}
