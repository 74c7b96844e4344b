/*
 * Sets the device's alias (a user id or similar) on the push server: {"alias":...} to /v1/setAlias
 * with the signed headers, which carry the bearer token of the server init, up to three tries two
 * seconds apart. A blank alias is refused with 1004 before anything is sent. A success state calls
 * onSuccess; a failed state passes the server's code and msg to onFail, a transport failure 1001 and
 * an answer without a body 1002. The callback is called on the request thread.
 */
package com.ralradex.push.core.network.commond;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.network.PushUrlManager;
import com.ralradex.push.core.network.retrofit2.sdk.SDKRetrofitHelper;
import com.ralradex.push.core.network.routers.SetAliasRequest;
import com.ralradex.push.core.utils.StringUtils;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdSetAlias {

    public interface CmdSetAliasCallback {
        void onSuccess();

        void onFail(JodoPushError e);
    }

    public void setAlias(String alias, final CmdSetAliasCallback callback) {
        set("alias", alias, callback);
    }

    /** The request that carries the signed body; CmdSetTags sends to its own route. */
    protected Call<SDKServerResponse> request(String body) {
        SetAliasRequest request = PushUrlManager.getSdkRetrofit().create(SetAliasRequest.class);
        return request.setAlias(HeaderManager.getInstance().getHeaderSign(body), body);
    }

    /** Sends {key: value}: the flow above, shared with CmdSetTags. */
    protected void set(String key, String value, final CmdSetAliasCallback callback) {
        if (StringUtils.isBlank(value)) {
            callback.onFail(new JodoPushError(1004, key + " is empty"));
            return;
        }
        String body;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put(key, value);
            body = jsObj.toString();
        } catch (JSONException e) {
            callback.onFail(new JodoPushError(1003, e.toString()));
            return;
        }
        Call<SDKServerResponse> call = request(body);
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
                    callback.onFail(new JodoPushError(1002, "request error:" + response));
                    return;
                }
                SDKServerResponse serverResponse = response.body();
                if (com.valderia.core.network.SDKRetrofitHelper.isSucceedState(serverResponse.getState())) {
                    callback.onSuccess();
                } else {
                    callback.onFail(new JodoPushError(serverResponse.getState().getCode(), serverResponse.getState().getMsg()));
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                callback.onFail(new JodoPushError(1001, t.toString()));
            }
        }, 3);
    }
}
