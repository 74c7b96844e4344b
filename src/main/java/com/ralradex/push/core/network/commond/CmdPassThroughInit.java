/*
 * Pass-through init: once the "self" provider registered, it sends the platform name and register
 * id to /v1/passThrough with the signed headers (which carry the bearer token of the server init),
 * up to three tries two seconds apart. A success state passes the answer's data text to onSucceed;
 * a failed state passes the server's code and msg to onFail, a transport failure 1001 and an answer
 * without a body 1002. The listener is called on the request thread.
 */
package com.ralradex.push.core.network.commond;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.network.PushUrlManager;
import com.ralradex.push.core.network.retrofit2.sdk.SDKRetrofitHelper;
import com.ralradex.push.core.network.routers.PassThroughInitRequest;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdPassThroughInit {

    public interface CmdPassThroughInitListener {
        void onSucceed(String resultInfo);

        void onFail(JodoPushError error);
    }

    public void init(String platform, String regId, final CmdPassThroughInitListener listener) {
        String body;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("platform", platform);
            jsObj.put("regId", regId);
            body = jsObj.toString();
        } catch (JSONException e) {
            listener.onFail(new JodoPushError(1003, e.toString()));
            return;
        }
        PassThroughInitRequest request = PushUrlManager.getSdkRetrofit().create(PassThroughInitRequest.class);
        Call<SDKServerResponse> call = request.passThroughInit(HeaderManager.getInstance().getHeaderSign(body), body);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int maxTryTime) {
                return 2000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int tryTime) {
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onFail(new JodoPushError(1002, "request error:" + response));
                    return;
                }
                SDKServerResponse serverResponse = response.body();
                if (com.valderia.core.network.SDKRetrofitHelper.isSucceedState(serverResponse.getState())) {
                    listener.onSucceed(serverResponse.getData());
                } else {
                    listener.onFail(new JodoPushError(serverResponse.getState().getCode(), serverResponse.getState().getMsg()));
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(new JodoPushError(1001, t.toString()));
            }
        }, 3);
    }
}
