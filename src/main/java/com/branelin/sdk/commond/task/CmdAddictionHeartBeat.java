/*
 * Reports online time for the real-name anti-addiction check and passes the server's answer back
 * through CmdAddictionHeartBeatListener as a BranelinSDKRealnameHeartBeat: the player's total online
 * time, the online time of the verified identity, and the status (ADDICTION_PREVENT once a minor's
 * play time is used up or outside the allowed hours, NORMAL otherwise). postOnlineTime signs a body
 * with the milliseconds since the previous report (0 asks for the state only) and posts it to the
 * anti-addiction host with the common header map. Both outcomes reach the listener on the main
 * thread: 10069 when the body could not be built, 100008 for a refused state or data that is not
 * JSON, 100009 for a non-2xx reply, 100010 for a transport failure. A null listener hears nothing.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.RealNameRequest;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CmdAddictionHeartBeat {

    public void postOnlineTime(final long currentDuration, final CmdAddictionHeartBeatListener listener) {
        String requestBody;
        try {
            JSONObject paramsJson = new JSONObject();
            paramsJson.put("accumulate", currentDuration);
            paramsJson.put("timestamp", System.currentTimeMillis() / 1000);
            WebUtil.encryptSHA256(paramsJson);
            requestBody = paramsJson.toString();
        } catch (Exception e) {
            fail(listener, BranelinSDKError.newBuilder(10069)
                    .setClientMessage("addictionHeartBeatNetworkError")
                    .setException(e)
                    .setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Call<SDKServerResponse> call = SdkUrlManager.getAddictionHost().create(RealNameRequest.class)
                .addictionHeartBeat(HeaderManager.getInstance().getHeadersMap(), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                if (!response.isSuccessful() || response.body() == null) {
                    fail(listener, BranelinSDKError.newBuilder(100009)
                            .setClientMessage("addictionHeartBeatNetworkError")
                            .setDomainCode(response.code())
                            .setDomainMessage(response.body() == null ? "" : response.body().toString())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (!SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    fail(listener, BranelinSDKError.newBuilder(100008)
                            .setClientMessage("addictionHeartBeatNetworkError")
                            .setDomainCode(response.body().getState() == null ? -1 : response.body().getState().getCode())
                            .setDomainMessage(response.body().getState() == null ? "" : response.body().getState().getMsg())
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                final BranelinSDKRealnameHeartBeat heartBeat;
                try {
                    JSONObject data = new JSONObject(response.body().getData());
                    heartBeat = new BranelinSDKRealnameHeartBeat(data.optLong("totalTime"), data.optLong("totalTimeIdCard"),
                            "ADDICTION_PREVENT".equals(data.optString("status"))
                                    ? BranelinSDKRealnameHeartBeat.Status.ADDICTION_PREVENT
                                    : BranelinSDKRealnameHeartBeat.Status.NORMAL);
                } catch (Exception e) {
                    fail(listener, BranelinSDKError.newBuilder(100008)
                            .setClientMessage("addictionHeartBeatParamsParseError")
                            .setException(e)
                            .setErrorDomain("SDKErrorDomainSDKServer").build());
                    return;
                }
                if (listener != null) {
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(heartBeat);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                fail(listener, BranelinSDKError.newBuilder(100010)
                        .setClientMessage("addictionHeartBeatNetworkError")
                        .setException(t)
                        .setErrorDomain("SDKErrorDomainSDKServer").build());
            }

            @Override
            public long onRetryDelay(int retryCount) {
                return 5000;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }
        }, 1);
    }

    private static void fail(final CmdAddictionHeartBeatListener listener, final BranelinSDKError error) {
        if (listener != null) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    listener.onFail(error);
                }
            });
        }
    }

    /**
     * onSuccess receives the server's heartbeat answer, onFail the error of the report.
     */
    public interface CmdAddictionHeartBeatListener {

        void onSuccess(BranelinSDKRealnameHeartBeat heartBeat);

        void onFail(BranelinSDKError error);
    }
}
