/*
 * Asks the origin host's identify-query endpoint for the current identification state, but only
 * when SwitchingAddiction reports that the feature is enabled and event mode is set; otherwise
 * nothing is sent and the callback is never called. The body is a fresh JSON object that holds
 * only a timestamp in seconds and is passed through WebUtil.encryptMD5WithNetworkHeader. Its
 * string is used both as the body and for the header signature. The outcome reaches
 * BranelinCoreCallback: success with null, because the returned data is only logged, a
 * server-domain error for a rejected state or a non-2xx reply, and a client-domain error with code
 * 100010 when the call fails.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.open_params.SwitchingAddiction;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.VIHubIdentifyQueryRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdViHubIdentifyQuery {
    /**
     * The callback may be null, since every outcome checks it before use.
     */
    public void query(final BranelinCoreCallback callback) {
        // When either switch is off, the method returns without sending anything and without
        // calling the callback.
        if (SwitchingAddiction.getInstance().isAddictionEnable()) {
            if (SwitchingAddiction.getInstance().isEvent()) {
                JSONObject requestBodyJson = new JSONObject();
                try {
                    requestBodyJson.put("timestamp", System.currentTimeMillis() / 1000);
                    // A JSONException during signing is swallowed, and the object is still sent as
                    // it stands.
                    WebUtil.encryptMD5WithNetworkHeader(requestBodyJson);
                } catch (JSONException e) {
                }
                // Both the header signature and the body are built from the same requestBodyJson
                // string, so the signature covers exactly the body that is sent.
                Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(VIHubIdentifyQueryRequest.class)
                        .identifyQuery(HeaderManager.getInstance().getHeaderSign(requestBodyJson.toString()), requestBodyJson.toString());
                // Passes 3 as the last argument to retryEnqueue, with a 5 second delay between
                // attempts. Intermediate failures are ignored.
                SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {

                    @Override
                    public long onRetryDelay(int retryCount) {
                        return 5 * 1000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
                    }

                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                // The server's data is written to the log only and is never passed
                                // to the caller.
                                LogUtil.i("CmdViHubIdentifyQuery data:" + response.body().getData());
                                if (callback != null) {
                                    callback.success(null);
                                }
                            } else {
                                if (callback != null) {
                                    // A non-success state is passed on with the server's own code
                                    // and message in the server domain.
                                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // A non-2xx reply uses the HTTP status as the domain code and the
                                // body's string form, or an empty string, as the message.
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        if (callback != null) {
                            // A call failure is reported as client-domain code 100010, with the
                            // Throwable's string as the message.
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(100010)
                                    .setDomainMessage(t.toString())
                                    .build());
                        }
                    }
                }, 3);
            }
        }

    }
}
