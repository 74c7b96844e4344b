/*
 * Fetches a scene-entry configuration for one scene. It builds a JSON body
 * {"method":"cpLink","params":{"scene":...}}, signs it through HeaderManager, and sends it to the
 * origin Retrofit service with retryEnqueue. Results arrive only through the BranelinCoreCallback,
 * from inside the retry callbacks rather than as a return value. On success the callback gets a
 * SceneEntryInfo. On failure it gets a BranelinCoreError in the client domain for body or
 * transport problems, or in the server domain for a rejected state or unparseable data.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.bean.SceneEntryInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetCpLinkRequest;

import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetCpLinkConfig {
    public void getCpLinkConfig(Map<String, Object> dataMap, final BranelinCoreCallback<SceneEntryInfo> callback) {
        String requestBody = null;
        try {
            // A null map or a map without a "scene" entry makes getRequestBodyString throw.
            // The catch below reports that as client code 100002 with the exception text, and
            // nothing is sent.
            requestBody = getRequestBodyString(dataMap);
            LogUtil.i("CmdGetCpLinkConfig requestBody:" + requestBody);
            if (TextUtils.isEmpty(requestBody)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(100002)
                            .setDomainMessage("requestBody is null").build());
                }
                return;
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100002)
                        .setDomainMessage(e.toString()).build());
            }
            return;
        }
        // The header signature is computed from the same requestBody string that is then sent as
        // the body.
        GetCpLinkRequest request = SdkUrlManager.getOriginRetrofit().create(GetCpLinkRequest.class);
        Call<SDKServerResponse> call = request.getCpLinkConfig(HeaderManager.getInstance().getHeaderSign(requestBody),
                requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

            @Override
            public long onRetryDelay(int retryCount) {
                // The delay is a constant 2000, whatever the retryCount.
                return 2000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(100010)
                            .setDomainMessage(t.toString()).build());
                }
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // A state that isSucceedState rejects is forwarded with the server's own code and
                // message. An accepted state still ends in 100011 if SceneEntryInfo.parseInfo
                // throws on the data.
                if (response.body() == null) {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                .setDomainCode(100010)
                                .setDomainMessage("response body is null, http " + response.code()).build());
                    }
                    return;
                }
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    LogUtil.i("CmdCpLinkConfig data:" + response.body().getData());
                    try {
                        SceneEntryInfo info = SceneEntryInfo.parseInfo(response.body().getData());
                        if (callback != null) {
                            callback.success(info);
                        }
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                    .setDomainCode(100011)
                                    .setDomainMessage("repose data is error").build());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .build());
                    }
                }
            }
        }, 3);
    }

    /**
     * For a map holding scene=home this yields {"method":"cpLink","params":{"scene":"home"}}.
     * requireNonNull turns a missing scene into a NullPointerException, because org.json's put
     * would otherwise silently drop a null value.
     */
    private String getRequestBodyString(Map<String, Object> dataMap) throws JSONException {
        JSONObject requestBody = new JSONObject();
        JSONObject params = new JSONObject();
        params.put("scene", Objects.requireNonNull(dataMap.get("scene")));
        requestBody.put("method", "cpLink");
        requestBody.put("params", params);
        return requestBody.toString();
    }
}
