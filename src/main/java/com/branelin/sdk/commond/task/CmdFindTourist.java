/*
 * Asks the account server for a visitor id that is already tied to this device's Android id, so a
 * reinstalled game finds its old guest account. The signed body holds the Android id and a
 * timestamp in seconds and goes out with HeaderManager's headers. A success passes the reply's
 * tourist_id to the listener, or an empty string when the server knows none (the caller then makes
 * a new id); a rejected state gives 100008, a non-2xx reply 100009 and a transport failure 100010.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FindTouristRequest;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdFindTourist {

    public interface CmdFindTouristListener {
        void onSuccess(String uid);

        void onError(BranelinSDKError error);
    }

    public void fetchValidTouristId(String androidId, final CmdFindTouristListener listener) {
        String requestBody;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("android_id", androidId);
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(jsonObject);
            requestBody = jsonObject.toString();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(BranelinSDKError.newBuilder(100002)
                        .setClientMessage("findTouristParamError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAccountRetrofit().create(FindTouristRequest.class)
                .findTourist(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (listener == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        String uid = "";
                        try {
                            uid = new JSONObject(response.body().getData()).optString("tourist_id");
                        } catch (Exception e) {
                            // no id in the reply: the caller makes a new one
                        }
                        listener.onSuccess(uid);
                    } else {
                        listener.onError(BranelinSDKError.newBuilder(100008)
                                .setClientMessage("findTouristNetworkError")
                                .setDomainCode(response.body().getState().getCode())
                                .setDomainMessage(response.body().getState().getMsg())
                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                    }
                } else {
                    listener.onError(BranelinSDKError.newBuilder(100009)
                            .setClientMessage("findTouristNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(BranelinSDKError.newBuilder(100010)
                            .setClientMessage("findTouristNetworkError")
                            .setException(t)
                            .setErrorDomain("SDKErrorDomainSDKClient").build());
                }
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {
            }

            @Override
            public long onRetryDelay(int retryTimes) {
                return 2000;
            }
        }, 2);
    }
}
