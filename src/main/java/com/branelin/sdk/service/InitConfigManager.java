/*
 * Fetches the online configuration from the SDK config server. getOnlineConfig assembles a
 * parameter object from device, SDK, package and publisher info, then sends it with retryEnqueue
 * using the argument 3 and a 5-second delay. On success it records the server timestamp and the
 * time since boot in BranelinSDKCore, then passes the raw result to the listener. Unlike the
 * redeem flow, listener methods run directly on the thread that delivers the Retrofit callback
 * rather than being posted to the main thread.
 */
package com.branelin.sdk.service;

import android.content.Context;
import android.os.SystemClock;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.OnlineParamRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InitConfigManager implements IPublic {
    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static final InitConfigManager instance = new InitConfigManager();


    private InitConfigManager() {

    }

    public static InitConfigManager getInstance() {
        return instance;
    }


    /**
     * A null context produces error 10022 synchronously, before any request is sent. A null
     * listener suppresses all reports.
     */
    public void getOnlineConfig(Context context, final OnGetOnlineConfigListener listener) {
        JSONObject paramJson = getNetworkParam(context);
        if (paramJson == null) {
            if (listener != null) {
                listener.onGetConfigFailed(BranelinSDKError.newBuilder(10022).setClientMessage(
                        "getNetworkParamError")
                        .setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        SDKRetrofitHelper.getInstance().retryEnqueue(
                SdkUrlManager.getConfigRetrofit().create(OnlineParamRequest.class).getOnlineParam(HeaderManager.getInstance().getHeadersMap(), paramJson.toString()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            // A failed server state maps to 100008 with the state code and
                            // message. An unsuccessful HTTP response maps to 100009 with the
                            // status code.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String result = response.body().getData();
                                JSONObject jsonObject;
                                try {
                                    // The server timestamp is stored only when the key is present.
                                    // If result is not valid JSON, the exception is swallowed and
                                    // the config is still reported as a success.
                                    jsonObject = new JSONObject(result);
                                    if (jsonObject.has("timestamp")) {
                                        BranelinSDKCore.getInstance().setTimestamp(jsonObject.optString("timestamp"));
                                    }
                                } catch (JSONException e) {
                                    //跳过
                                }
                                // Captures SystemClock.elapsedRealtime, the milliseconds since
                                // boot including deep sleep, at the moment the config arrives.
                                // That gives a monotonic reference unaffected by wall-clock
                                // changes.
                                BranelinSDKCore.getInstance().setDeviceBootToNowTime(SystemClock.elapsedRealtime());
                                if (listener != null) {
                                    // The listener gets the unparsed result string, not the parsed
                                    // object.
                                    listener.onGetConfigSuccess(result);
                                }
                            } else {
                                if (listener != null) {
                                    listener.onGetConfigFailed(BranelinSDKError.newBuilder(100008).setClientMessage(
                                            "onLineParamNetworkError").setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            if (listener != null) {
                                listener.onGetConfigFailed(BranelinSDKError.newBuilder(100009).setClientMessage(
                                        "onLineParamNetworkError").setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, final Throwable t) {
                        t.printStackTrace();
                        if (listener != null) {
                            listener.onGetConfigFailed(BranelinSDKError.newBuilder(100010).setClientMessage(
                                    "onLineParamNetworkError").setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryCount) {
                        // Fixed 5000 ms between retries, whatever the value of retryCount.
                        return 5 * 1000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                    }
                }, 3);
    }

    /**
     * Returns null only for a null context; in every other case it returns an object, even if some
     * puts fail. Each key is written in its own try, and a failed key is simply left out. The
     * timestamp is in seconds, for example 1700000123456 ms becomes 1700000123. The return value
     * of WebUtil.encryptSHA256 is not used.
     */
    private JSONObject getNetworkParam(Context context) {

        if (context == null) {
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_info", DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("sdk_info", SubSDKConfigManager.getInstance().getSdkInfoParamJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("package_info", GameConfigManager.getInstance().getPackageInfoJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("pub_info", SubSDKConfigManager.getInstance().getPublishInfoJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            jsonObject.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(jsonObject);
        return jsonObject;

    }


    /**
     * onGetConfigSuccess receives the raw server data string. onGetConfigFailed receives a
     * BranelinSDKError whose code shows the stage that failed: 10022, 100008, 100009 or 100010.
     */
    public interface OnGetOnlineConfigListener {
        void onGetConfigSuccess(String result);

        void onGetConfigFailed(BranelinSDKError error);
    }

}
