/*
 * Reports the caller's accumulated play duration to the addiction host and passes the server's
 * total play time back through CmdHeartBeatListener. postOnlineTime builds a small JSON body,
 * sends it with the common header map, and maps each outcome onto onSuccess or onFail with its own
 * error code. Only the success result is moved to the main thread through ThreadUtil. Failure
 * callbacks arrive on whichever thread the network callback runs on. The class is marked
 * deprecated.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.HeartBeatRequest;

import org.json.JSONObject;

@Deprecated
public class CmdHeartBeat {

    /**
     * currentDuration is sent as-is under the accumulate key. The listener may be null; every
     * callback below checks it first, so a null listener is never called.
     */
    public void postOnlineTime(final long currentDuration, final CmdHeartBeatListener cmdHeartBeatListener) {
        String requestBody = null;
        try {
            // A build exception or an empty body ends the call with code 10064 in the client
            // domain, before any request is sent. The client message heartBeatNetworkError is
            // reused for this case.
            requestBody = getRequestBodyString(currentDuration);
            if (TextUtils.isEmpty(requestBody)) {
                if (cmdHeartBeatListener != null) {
                    cmdHeartBeatListener.onFail(BranelinSDKError
                            .newBuilder(10064)
                            .setClientMessage("heartBeatNetworkError")
                            .setException(new Exception("requestBody is null"))
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .build());
                }
                return;
            }
        } catch (Exception e) {
            if (cmdHeartBeatListener != null) {
                cmdHeartBeatListener.onFail(BranelinSDKError
                        .newBuilder(10064)
                        .setClientMessage("heartBeatNetworkError")
                        .setException(e)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        // Unlike the web login link request, this one sends the common header map instead of a
        // value derived from the body.
        SDKRetrofitHelper
                .getInstance()
                .retryEnqueue(SdkUrlManager.getAddictionHost().create(HeartBeatRequest.class)
                        .heartBeat(HeaderManager.getInstance().getHeadersMap(), requestBody),
                        new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, final Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                if (cmdHeartBeatListener != null) {
                                    // response is final so that this deferred runnable can still
                                    // read it when it later runs on the main thread.
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject jsonObject = new JSONObject(response.body().getData());
                                                // optLong yields 0 when total_time is missing or not
                                                // a number, so a reply without that field reports 0
                                                // instead of failing.
                                                long totalTime = jsonObject.optLong("total_time");
                                                cmdHeartBeatListener.onSuccess(totalTime);
                                            } catch (Exception e) {
                                                // Only data that is not valid JSON reaches here,
                                                // reported as 100008 with the client message
                                                // heartBeatParamsParseError.
                                                cmdHeartBeatListener.onFail(BranelinSDKError
                                                        .newBuilder(100008)
                                                        .setClientMessage("heartBeatParamsParseError")
                                                        .setException(e)
                                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                                        .build());
                                            }
                                        }
                                    });
                                }
                            } else if(cmdHeartBeatListener != null){
                                // A failed server state also uses 100008, but with
                                // heartBeatNetworkError and the server's state code and message.
                                // Callers must check the client message to tell this case from a
                                // parse error.
                                cmdHeartBeatListener.onFail(BranelinSDKError
                                        .newBuilder(100008)
                                        .setClientMessage("heartBeatNetworkError")
                                        .setDomainCode(response.body().getState().getCode())
                                        .setDomainMessage(response.body().getState().getMsg())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                        } else if(cmdHeartBeatListener != null){
                            // Non-2xx replies use 100009, with the HTTP status as the domain code
                            // and the body text as the message, or an empty string when there is
                            // no body.
                            cmdHeartBeatListener.onFail(BranelinSDKError
                                    .newBuilder(100009)
                                    .setClientMessage("heartBeatNetworkError")
                                    .setDomainCode(response.code())
                                    .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // The stack trace is printed even when there is no listener to notify.
                        t.printStackTrace();
                        if(cmdHeartBeatListener != null) {
                            // Transport failures map to 100010 and keep the throwable as the
                            // error's exception.
                            cmdHeartBeatListener.onFail(BranelinSDKError
                                    .newBuilder(100010)
                                    .setClientMessage("heartBeatNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryCount) {
                        // A fixed delay, whatever retryCount is.
                        return 5000;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

                    }
                }, 1);
    }

    /**
     * The body holds the duration and a timestamp in whole seconds. encryptSHA256 runs after both
     * fields are set, and its return value is ignored, so it acts on paramsJson itself before
     * serialisation.
     */
    private String getRequestBodyString(long currentDuration) throws Exception {
        JSONObject paramsJson = new JSONObject();
        paramsJson.put("accumulate", currentDuration);
        paramsJson.put("timestamp", System.currentTimeMillis()/1000);
        WebUtil.encryptSHA256(paramsJson);
        return paramsJson.toString();
    }

    /**
     * onSuccess receives the server's total_time. onFail receives an SDK error whose code and
     * client message show which step failed.
     */
    public interface CmdHeartBeatListener {

        void onSuccess(long totalPlayTime);

        void onFail(BranelinSDKError error);

    }
}
