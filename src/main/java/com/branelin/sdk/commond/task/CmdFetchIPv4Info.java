/*
 * Fetches the player's IPv4 information (ip, country, region, city, isp) from the configured
 * lookup URL with a GET through the SDK's Retrofit; the URL is absolute, so the SDK host does not
 * matter. The reply has the SDK's usual shape and its data object becomes a BranelinSDKIPv4Info.
 * Errors: 100008 for a rejected state or data that is not an object, 100009 for a non-2xx reply,
 * 100010 for a transport failure.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FetchIPv4InfoRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no state, so one instance can serve many fetch calls; each call builds its own Retrofit
 * call and anonymous callback.
 */
public class CmdFetchIPv4Info {

    public interface OnFetchIPv4InfoCallback {
        void onSuccess(BranelinSDKIPv4Info result);

        void onFail(BranelinSDKError error);
    }

    /**
     * The request is enqueued even with a null callback; the outcome is then dropped, apart from
     * the stack trace printed on a transport failure.
     */
    public void fetch(String url, final OnFetchIPv4InfoCallback callback) {
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(FetchIPv4InfoRequest.class).fetch(url);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    // Only a 2xx reply reaches this check; the state object inside the body, not
                    // the HTTP status, decides between parsing the data and reporting the server's
                    // refusal.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        try {
                            // The data string must parse as a JSON object: an array or malformed
                            // text throws and goes to the catch below, which reports it with
                            // fetchIPv4InfoParseError and the exception attached.
                            callback.onSuccess(new BranelinSDKIPv4Info(new JSONObject(response.body().getData())));
                        } catch (Exception e) {
                            callback.onFail(BranelinSDKError.newBuilder(100008)
                                    .setClientMessage("fetchIPv4InfoParseError")
                                    .setException(e)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    } else {
                        // Shares 100008 with the parse failure above; the two are told apart by
                        // the client message and by the server's state code and msg carried here
                        // instead of an exception.
                        callback.onFail(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("fetchIPv4InfoNetworkError")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    // domainCode is the HTTP status, for example 503, and the domain message is
                    // empty when Retrofit parsed no body.
                    callback.onFail(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("fetchIPv4InfoNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Printed before the null check, so transport failures are logged even without a
                // callback; this is the only error here placed in the client domain.
                t.printStackTrace();
                if (callback != null) {
                    callback.onFail(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("fetchIPv4InfoNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            }

            // Left empty: failures between retries are not forwarded, so the callback hears only
            // what onResponse or onFailure pass on.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                // The same 2000 is returned whatever retryTimes is, so the delay never grows; the
                // 2 passed below goes to retryEnqueue alongside this delay.
                return 2000;
            }
        }, 2);
    }
}
