/*
 * Marks one paid order as consumed (delivered to the character) on the purchase server. The
 * signed body carries the SDK order ID and a timestamp in seconds. Errors reach onFail: 100008 for
 * a rejected state (domain code = the server's code, e.g. an unknown or unpaid order), 100009 for a
 * non-2xx reply, 100010 for a transport failure. The listener is called on the request thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.ConsumePurchasedRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdConsumePurchased {

    public interface CmdConsumePurchasedListener {
        void onSucceed();

        void onFail(BranelinSDKError error);
    }

    public void consumePurchased(String sdkOrderId, final CmdConsumePurchasedListener listener) {
        String body;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sdk_order_id", sdkOrderId);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            // The sign is computed from this exact string at 803, so the body must not change
            // between building it and sending it.
            body = jsonObject.toString();
        } catch (Exception e) {
            // Building the body failed, so the request is never sent and the caller gets client
            // error 10030; the listener is called without a null check, so it must not be null.
            listener.onFail(BranelinSDKError.newBuilder(10030)
                    .setClientMessage("consumePurchasedError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // The signature from getHeaderSign(body) goes in as the headers, so the purchase server
        // can check it against the body sent with it.
        Call<SDKServerResponse> call = SdkUrlManager.getPurchaseRetrofit().create(ConsumePurchasedRequest.class)
                .consume(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // The HTTP status is checked before the state, so a non-2xx reply gives 100009
                // even when the body carries a state.
                if (!response.isSuccessful()) {
                    listener.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("consumePurchasedNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    // The state reports a refusal: the server's own code and message become the
                    // domain code and message, so callers can tell an unknown order from an unpaid
                    // one.
                    listener.onFail(BranelinSDKError.newBuilder(100008)
                            .setClientMessage("consumePurchasedNetworkError")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                } else {
                    // The order counts as consumed only when the state is a succeeded one; the
                    // data field is not read.
                    listener.onSucceed();
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Reached when no reply came back at all, after the retries SDKRetrofitHelper
                // makes.
                listener.onFail(BranelinSDKError.newBuilder(100010)
                        .setClientMessage("consumePurchasedNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

            // Nothing is reported for a failed attempt that is retried, so the listener hears at
            // most one outcome.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public long onRetryDelay(int retryCount) {
                // Failed attempts are retried after two seconds.
                return 2000;
            }
        }, 2);
    }
}
