/*
 * Redeems a code against the SDK server and delivers the decrypted result to a listener on the
 * main thread. getRedeem builds a timestamped parameter object through getQuestParam and sends it
 * with SDKRetrofitHelper.retryEnqueue, using the argument 3 and a fixed 5-second retry delay. A
 * result counts as success only when both the HTTP status and the server state are successful; the
 * data field of the payload is then AES-decrypted. Failures reach the listener as BranelinSDKError
 * with code 100008, 100009 or 100010, depending on the stage where the request failed.
 */
package com.branelin.sdk.redeem;

import com.IPublic;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.AESUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RedeemRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RedeemManager implements IPublic {

    private RedeemManager(){

    }

    /**
     * The nested Instance class is initialized by the JVM on first access here. That creates one
     * RedeemManager lazily without explicit locking.
     */
    public static RedeemManager getInstance() {
        return Instance.instance;
    }

    static class Instance {
        static RedeemManager instance = new RedeemManager();
    }


    /**
     * Returns at once; the outcome arrives asynchronously. A null listener is allowed and
     * suppresses every callback.
     */
    public void getRedeem(String code, RedeemListener listener) {
        final JSONObject questParam = getQuestParam(code);
        LogUtil.d("RedeemManager getRedeem request param:" + questParam);
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getOriginRetrofit().create(RedeemRequest.class).redeem
                        (HeaderManager.getInstance().getHeadersMap(), questParam.toString()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {

                        // Three outcomes. HTTP success with a succeeded state is parsed and
                        // decrypted. HTTP success with a failed state gives 100008 with the
                        // server's state code and message. An unsuccessful HTTP response gives
                        // 100009 with the HTTP status code.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String result = response.body().getData();
                                LogUtil.d("RedeemManager getRedeem result:" + result);
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    // The response data must itself be a JSON object. If parsing
                                    // fails, notifyFailed reports 100008 with the exception and no
                                    // success callback follows.
                                    jsonObject = new JSONObject(result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    notifyFailed(listener, e);
                                    return;
                                }
                                // optString yields an empty string when the field is missing, so
                                // decryption is still attempted on that empty value.
                                String data = jsonObject.optString("data");
                                try {
                                    // If decryption throws, the exception is only printed. data
                                    // then keeps the undecrypted string, which is still delivered
                                    // to onSuccessful.
                                    data = AESUtil.decryptAesEcbP5_128_Base64("YOUR_AES_KEY_16B", data);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                LogUtil.d("RedeemManager getData:" + data);
                                if(listener != null){
                                    // Copied to a final local so the anonymous Runnable can
                                    // capture it, because data is reassigned above.
                                    final String finData = data;
                                    // Listener calls are posted to the main thread, so listener
                                    // code can update UI directly.
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            listener.onSuccessful(finData);
                                        }
                                    });
                                }

                            } else {
                                if (listener != null) {
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Server-side rejection: the domain code and message
                                            // come from the response state rather than from HTTP.
                                            listener.onFailed(BranelinSDKError.newBuilder(100008).setClientMessage(
                                                    "onLineParamNetworkError").setDomainCode(response.body().getState().getCode())
                                                    .setDomainMessage(response.body().getState().getMsg())
                                                    .setErrorDomain("SDKErrorDomainSDKServer").build());
                                        }
                                    });
                                }
                            }
                        } else {
                            if (listener != null) {
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Retrofit's body() is null for unsuccessful responses, so
                                        // the domain message falls back to an empty string.
                                        listener.onFailed(BranelinSDKError.newBuilder(100009).setClientMessage(
                                                "onLineParamNetworkError").setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, final Throwable t) {

                        if (listener != null) {
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFailed(BranelinSDKError.newBuilder(100010).setClientMessage(
                                            "onLineParamNetworkError").setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            });

                        }
                    }

                    @Override
                    public long onRetryDelay(int retryCount) {
                        return 5 * 1000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                    }
                }, 3);

    }

    /**
     * getRedeem invokes these on the main thread. onSuccessful receives the decrypted data string,
     * or the raw string if decryption failed.
     */
    public interface RedeemListener extends IPublic{
        void onSuccessful(String data);

        void onFailed(BranelinSDKError error);
    }

    /**
     * Reports a local parsing failure with code 100008 on the main thread. That code is shared
     * with server-state failures; only this path attaches an exception instead of a domain code.
     */
    private void notifyFailed(final RedeemListener listener, final Exception e) {
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(BranelinSDKError.newBuilder(100008).setClientMessage(
                            "onLineParamNetworkError").setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                }
            });
        }
    }

    /**
     * Builds the request body from the code plus the current Unix time in seconds; for example,
     * 1700000123456 ms becomes 1700000123. Each put has its own try, so one failure does not stop
     * the other key from being written. The object is then handed to WebUtil.encryptSHA256, whose
     * return value is not used.
     */
    private JSONObject getQuestParam(String code) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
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
}
