/*
 * The request side shared by the account calls that have no command of their own in the first
 * commit (server login and bind, email code, password reset, session check, phone change, invite
 * codes, serve state). It sends a Call once and maps the answer the way CmdGetMobileAuthCode does:
 * the response's data on a succeed state (code 0); 100008 with the server's state code and message
 * otherwise; 100009 for a non-2xx reply; 100010 when nothing came back. bodyOf stamps a body with
 * the timestamp in seconds and runs WebUtil.encryptSHA256 on it, as the other account commands do.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public final class AccountRequest {
    private AccountRequest() {
    }

    public interface DataListener {
        void onData(String data);

        void onError(BranelinSDKError error);
    }

    public static String bodyOf(JSONObject json) throws JSONException {
        json.put("timestamp", System.currentTimeMillis() / 1000);
        WebUtil.encryptSHA256(json);
        return json.toString();
    }

    public static void enqueue(Call<SDKServerResponse> call, final String clientMessage, final DataListener callback) {
        final DataListener listener = new DataListener() {
            @Override
            public void onData(final String data) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onData(data);
                    }
                });
            }

            @Override
            public void onError(final BranelinSDKError error) {
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(error);
                    }
                });
            }
        };
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        listener.onData(response.body().getData());
                    } else {
                        listener.onError(BranelinSDKError.newBuilder(100008)
                                .setClientMessage(clientMessage)
                                .setDomainCode(response.body().getState() == null ? -1 : response.body().getState().getCode())
                                .setDomainMessage(response.body().getState() == null ? "" : response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    listener.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage(clientMessage).setDomainCode(response.code())
                            .setDomainMessage(response.message())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onError(BranelinSDKError.newBuilder(100010)
                        .setClientMessage(clientMessage).setException(t)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5 * 1000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }
        }, 1);
    }
}
