/*
 * Server init of the push module: after a platform registered, it sends the open device id, the
 * cgi, the platform name, its register id and the package name to /v1/init (signed headers from
 * HeaderManager, up to three tries two seconds apart through the module's SDKRetrofitHelper).
 * A success state with data {"setting":{"accessToken","deviceId","url"}} reaches onSucceed as
 * SdkInitInfo; a failed state reaches onFail with the server's code and msg, data that cannot be
 * read with 1003, and a transport failure or an answer without a body with 1001 / 1002. The
 * listener is called on the request thread.
 */
package com.ralradex.push.core.network.commond;

import android.content.Context;

import com.ralradex.push.core.JodoPushError;
import com.ralradex.push.core.network.PushUrlManager;
import com.ralradex.push.core.network.commond.info.SdkInitInfo;
import com.ralradex.push.core.network.retrofit2.sdk.SDKRetrofitHelper;
import com.ralradex.push.core.network.routers.SdkInitRequest;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKServerResponse;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdSdkInit {

    public interface CmdSdkInitListener {
        void onSucceed(SdkInitInfo initInfo);

        void onFail(JodoPushError error);
    }

    public void init(Context context, String openDeviceId, String cgi, String platform, String regId, final CmdSdkInitListener listener) {
        String body;
        try {
            JSONObject jsObj = new JSONObject();
            jsObj.put("openDeviceId", openDeviceId);
            jsObj.put("cgi", cgi);
            jsObj.put("platform", platform);
            jsObj.put("regId", regId);
            jsObj.put("packageName", context.getPackageName());
            body = jsObj.toString();
        } catch (JSONException e) {
            listener.onFail(new JodoPushError(1003, e.toString()));
            return;
        }
        SdkInitRequest request = PushUrlManager.getSdkRetrofit().create(SdkInitRequest.class);
        Call<SDKServerResponse> call = request.sdkInit(HeaderManager.getInstance().getHeaderSign(body), body);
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
                if (!com.valderia.core.network.SDKRetrofitHelper.isSucceedState(serverResponse.getState())) {
                    listener.onFail(new JodoPushError(serverResponse.getState().getCode(), serverResponse.getState().getMsg()));
                    return;
                }
                SdkInitInfo initInfo;
                try {
                    initInfo = new SdkInitInfo(serverResponse.getData());
                } catch (Exception e) {
                    listener.onFail(new JodoPushError(1003, "init data error:" + e));
                    return;
                }
                listener.onSucceed(initInfo);
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                listener.onFail(new JodoPushError(1001, t.toString()));
            }
        }, 3);
    }
}
