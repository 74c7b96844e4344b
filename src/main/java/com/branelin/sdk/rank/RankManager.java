/*
 * Queries one page of ranking data from the SDK server and passes the raw data string to a
 * caller's callback. getRankQuery builds the JSON body through getQuestParam and sends it with the
 * shared headers through the retrying Retrofit helper. Each outcome becomes exactly one success or
 * failure call on the listener: a server-accepted state, a server-rejected state, a non-successful
 * HTTP status, or a transport failure. A single lazily created instance serves all callers.
 */
package com.branelin.sdk.rank;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RankQueryRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 排位查询
 */
public class RankManager {

    /**
     * Holder class: the JVM initializes it only when getInstance first reads its field, so the
     * single instance is created lazily and once, without explicit locking.
     */
    private static class Instance {
        private static RankManager instance = new RankManager();
    }

    private RankManager() {}

    public static RankManager getInstance() {
        return RankManager.Instance.instance;
    }


    /**
     * Returns immediately, and the listener is invoked later from the helper's callback. A null
     * listener is allowed because every branch checks it, so the request still runs but its result
     * is dropped.
     */
    public void getRankQuery(String uid, int page, int size, final BranelinSDKCallback<String> rankResListener) {

        JSONObject param = getQuestParam(uid, page, size);
        LogUtil.d("RankManager getRankQuery request param:" + param);
        // The final argument 3 and onRetryDelay below configure the helper's retry behaviour. The
        // listener hears only the outcomes reported through onResponse and onFailure.
        SDKRetrofitHelper.getInstance().retryEnqueue(SdkUrlManager.getOriginRetrofit().
                        create(RankQueryRequest.class).rankQuery(HeaderManager.getInstance().getHeadersMap(), param.toString()),
                new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // Two checks decide success. The HTTP status must be successful, and then
                        // the body's own state must pass isSucceedState. A 200 response with a
                        // failing state goes to the 100008 branch, which carries the server's own
                        // code and message.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                String result = response.body().getData();
                                LogUtil.d("RankManager getRankQuery result:" + result);
                                if (null != rankResListener) {
                                    rankResListener.success(result);
                                }
                            } else {
                                if (null != rankResListener) {
                                    rankResListener.failure(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                                }
                            }
                        } else {
                            // HTTP-level failure: the domain code is the HTTP status, for example
                            // 500, and the message falls back to an empty string when no body was
                            // parsed.
                            if (null != rankResListener) {
                                rankResListener.failure(
                                        BranelinSDKError.newBuilder(100009)
                                                .setClientMessage("onLineParamNetworkError")
                                                .setDomainCode(response.code())
                                                .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                                .setErrorDomain("SDKErrorDomainSDKServer").build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Reached when no response was obtained. The throwable is attached so
                        // callers can inspect the cause.
                        if (null != rankResListener) {
                            rankResListener.failure(
                                    BranelinSDKError.newBuilder(100010).setClientMessage("onLineParamNetworkError")
                                            .setException(t)
                                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryTime) {
                        // Returns the same delay for every attempt, whatever retryTime is.
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {

                    }
                }, 3);
    }

    /**
     * 获取上报到服务器的其他参数
     *
     * @return 参数
     */
    private JSONObject getQuestParam(String uid, int page, int size) {
        // Each put is wrapped separately, so a JSONException on one key does not skip the keys
        // after it.
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            requestData.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            requestData.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Seconds, not milliseconds: integer division turns 12345678 ms into 12345.
            requestData.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after all four keys are in place, so it covers the full parameter set. Its return
        // value is ignored, so any effect must be on requestData itself.
        WebUtil.encryptSHA256(requestData);
        return requestData;
    }

}
