/*
 * Sends the caller's JSON to the identify endpoint of the origin host, but only when
 * SwitchingAddiction reports that the feature is enabled and event mode is set; otherwise the
 * method returns and the callback is never called. Before sending, it adds a timestamp in seconds
 * to the caller's object and passes it through WebUtil.encryptMD5WithNetworkHeader. It then sends
 * that object's string both as the body and as the input of the header signature. Outcomes reach
 * BranelinCoreCallback: success with null, a server-domain error for a rejected state or a non-2xx
 * reply, and a client-domain error with code 100010 when the call fails.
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
import com.branelin.sdk.network.routers.VIHubIdentifyRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdViHubIdentify {
    /**
     * The timestamp and signing change the caller's JSONObject itself. When data is null, that put
     * throws a NullPointerException, which the JSONException catch does not handle.
     */
    public void identify(JSONObject data, final BranelinCoreCallback callback) {
        // When either switch is off, nothing is sent and no callback is called, so the caller must
        // not wait for a reply in that case.
        if (SwitchingAddiction.getInstance().isAddictionEnable()) {
            if (SwitchingAddiction.getInstance().isEvent()) {
                try {
                    data.put("timestamp", System.currentTimeMillis() / 1000);
                    // A JSONException is swallowed here, and the request is still sent with
                    // whatever data holds.
                    WebUtil.encryptMD5WithNetworkHeader(data);
                } catch (JSONException e) {
                }
                // The header signature and the body both come from data.toString(), so data must
                // not change between the two calls or the signature would not match the body.
                Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(VIHubIdentifyRequest.class)
                        .identify(HeaderManager.getInstance().getHeaderSign(data.toString()), data.toString());
                // Passes 3 as the last argument to retryEnqueue, with 5 seconds between attempts.
                // Intermediate failures are silent.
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
                            // The response data is only logged, and success always passes null to
                            // the callback.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("CmdViHubIdentify data:" + response.body().getData());
                                if (callback != null) {
                                    callback.success(null);
                                }
                            } else {
                                if (callback != null) {
                                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // For a non-2xx reply, the domain code is the HTTP status, and the
                                // message is the body's string form, or an empty string without a
                                // body.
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
                            // A transport failure becomes a client-domain error with code 100010,
                            // and the Throwable's string becomes the message.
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
