/*
 * Queries the current e-point balance by sending an empty JSON object, signed through
 * HeaderManager, to the purchase Retrofit service. The single BranelinSDKCallback receives either
 * the balance as an Integer or a BranelinSDKError. That error is built from the server state, the
 * HTTP status code, or the transport exception, depending on where the request failed.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetEpointBalanceRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CmdGetEpointBalance {
    /**
     * callback must be non-null, because every outcome below calls it without a check.
     */
    public void getEpointBalance(final BranelinSDKCallback<Integer> callback) {
        String bodyContent = new JSONObject().toString();
        GetEpointBalanceRequest request = SdkUrlManager.getPurchaseRetrofit().create(GetEpointBalanceRequest.class);
        Call<SDKServerResponse> call = request.getEpointBalance(HeaderManager.getInstance().getHeaderSign(bodyContent), bodyContent);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // There are two levels of failure. A non-2xx HTTP reply gives 100009 with the HTTP
                // code. A 2xx reply whose state isSucceedState rejects gives 100008 with the
                // server's code and message.
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        String data = response.body().getData();
                        JSONObject jsonObject = null;
                        // The balance starts at 0, so data that fails to parse still reports
                        // success with balance 0. optInt also returns 0 when the epointBalance key
                        // is absent, so data {} reports 0.
                        int epointBalance = 0;
                        try {
                            jsonObject = new JSONObject(data);
                            epointBalance = jsonObject.optInt("epointBalance");
                        } catch (JSONException e) {

                        }
                        callback.success(epointBalance);
                    } else {
                        callback.failure(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("CmdGetEpointBalanceNetworkError")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    callback.failure(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("CmdGetEpointBalanceNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(null == response.body() ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                callback.failure(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("CmdGetEpointBalanceNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // There is no wait between attempts: the delay is 0 for every retryCount.
                return 0;
            }
        }, 1);
    }
}
