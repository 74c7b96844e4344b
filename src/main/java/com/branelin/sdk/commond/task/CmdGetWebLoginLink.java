/*
 * Asks the server for a web login link for the current game character and hands the parsed reply
 * to the task callback. onStart first builds a JSON body from the character start info, the online
 * time, the stored login count and a timestamp. It then sends that body with a header value
 * computed from the same body string. The reply must pass two checks, HTTP success and then the
 * server's own state, before its data is parsed into a GetWebLoginLinkFinishMessage. Every other
 * outcome ends in one onError call carrying a client or server domain error.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.commond.Info.GetWebLoginLinkFinishMessage;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetWebLoginLinkRequest;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;

import org.json.JSONObject;

public class CmdGetWebLoginLink extends SingleTask<CharacterStartInfo, GetWebLoginLinkFinishMessage> {

    @Override
    public String getTaskName() {
        return null;
    }

    @Override
    protected void onStart(CharacterStartInfo info,
                           final BaseTask<CharacterStartInfo, GetWebLoginLinkFinishMessage>.CallbackHelper callbackHelper) {
        // Declared final so that the header computation and the request body below use one and the
        // same string.
        final String paramJsonString;
        try {
            // If building or signing the JSON throws, or the result is empty, the task stops here
            // with client-domain code 100002 before any network call. The message is fixed text
            // for an empty body and the exception text otherwise.
            paramJsonString = getRequestBodyString(info);
            if(TextUtils.isEmpty(paramJsonString)) {
                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100002).setDomainMessage("requestBody is null").build());
                return;
            }
        }catch (Exception e){
            callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                    .setDomainCode(100002).setDomainMessage(e.toString()).build());
            return;
        }
        // The header value is derived from paramJsonString and the body is that exact string, so
        // the two always match.
        SDKRetrofitHelper
                .getInstance()
                .retryEnqueue(SdkUrlManager.getOriginRetrofit().create(GetWebLoginLinkRequest.class)
                        .getWebLoginLink(HeaderManager.getInstance().getHeaderSign(paramJsonString), paramJsonString),
                        new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // A 2xx HTTP status alone is not enough: the body's state must also pass
                        // isSucceedState before the data is used.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("CmdGetWebLoginLink data:" + response.body().getData());
                                GetWebLoginLinkFinishMessage message;
                                try {
                                    // A parse failure becomes server-domain error 100011 instead
                                    // of escaping as an exception, so the caller still gets a
                                    // callback.
                                    message = GetWebLoginLinkFinishMessage.parseInfo(response.body().getData());
                                    callbackHelper.onFinish(message);
                                } catch (Exception e) {
                                    callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                            .setDomainCode(100011).setDomainMessage("repose data is error").build());
                                }
                            } else {
                                // The server's own state code and message are passed through
                                // unchanged as the error's domain code and message.
                                callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg()).build());

                            }
                        } else {
                            // For a non-2xx reply the HTTP status becomes the domain code. The
                            // message is the body's text, or an empty string when there is no
                            // body.
                            callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString()).build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Transport failures are reported as client-domain error 100010 with the
                        // throwable's text as the message.
                        callbackHelper.onError(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(100010).setDomainMessage(t.toString()).build());
                    }

                    @Override
                    public long onRetryDelay(int retryCount) {
                        // The same delay is returned for every retry, whatever retryCount is.
                        return 2000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                    }
                }, 3);
    }

    /**
     * Builds a nested body with an inner characterInfo object holding character_id, server_id,
     * level, duration and days. cpScene and timestamp sit at the top level next to it.
     */
    private String getRequestBodyString(CharacterStartInfo info) throws Exception {
        JSONObject characterInfoJson = new JSONObject();
        JSONObject characterInfo = new JSONObject();
        characterInfoJson.put("character_id", info.getCharacterId());
        characterInfoJson.put("server_id", info.getServerId());
        characterInfoJson.put("level", info.getCharacterLevel());
        characterInfoJson.put("duration", JMData.getOnlineTime());
        // days falls back to 0 when no user_total_login_count value has been stored.
        characterInfoJson.put("days", PreferencesUtil.getInt(GlobalContextHolder.get(), "user_total_login_count", 0));

        characterInfo.put("characterInfo", characterInfoJson);
        characterInfo.put("cpScene", info.getCpScene());
        // Integer division turns milliseconds into whole seconds and drops the remainder: 12,999
        // ms gives 12.
        characterInfo.put("timestamp", System.currentTimeMillis()/1000);
        // Its return value is ignored, so it acts on characterInfo itself. It runs after every
        // field is put and before toString, so it covers the full payload.
        WebUtil.encryptMD5WithNetworkHeader(characterInfo);
        return characterInfo.toString();
    }
}
