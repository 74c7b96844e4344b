/*
 * Fetches survey info from the server for the current character level and shares the result. A
 * process-wide singleton collects waiting callbacks and skips sending while a request is in
 * flight. When the request settles, it hands the result to every waiting callback and clears them.
 * On success it also stores the info and tells a long-lived listener whether a survey link is
 * available. Opening the page launches the survey screen, and when that screen closes, the info is
 * fetched again so the listener learns the new state.
 */
package com.branelin.sdk.tencent_survey;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.SDKServerResponseState;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.GetTencentSurveyRequest;

import java.util.LinkedList;

import org.json.JSONObject;

public class TencentSurveyManager {

    private static final TencentSurveyManager instance = new TencentSurveyManager();

    /**
     * Set when a request is sent and cleared when the response or failure arrives; calls in
     * between only register their callback.
     */
    private volatile boolean isStartRequest = false;
    /**
     * Latest successful result, read by openSurveyPage from any thread.
     */
    private volatile SurveyInfo surveyInfo;

    private OnSurveyListener surveyListener;

    private TencentSurveyManager() {
    }

    public static TencentSurveyManager getInstance() {
        return instance;
    }

    /**
     * Setting the listener immediately triggers a request, so the listener learns the current
     * state.
     */
    public void setSurveyListener(OnSurveyListener listener) {
        this.surveyListener = listener;
        requestSurvey(null);
    }

    public interface OnRequestCallback {
        void onSuccess(SurveyInfo info);
        void onFailed(BranelinCoreError branelinCoreError);
    }

    /**
     * Guarded by its own monitor; each callback is kept once, compared by equals.
     */
    private final LinkedList<OnRequestCallback> callbackList = new LinkedList<>();

    public void requestSurvey(OnRequestCallback callback) {
        synchronized (callbackList) {
            // A null callback only triggers a request.
            if (callback != null) {
                if (!callbackList.contains(callback)) {
                    callbackList.add(callback);
                }
            }
        }

        // A caller that arrives during a request returns here, and its callback is served by the
        // pending result.
        if (isStartRequest) {
            return;
        }
        isStartRequest = true;

        JSONObject level = new JSONObject();
        try {
            // Any failure reading the level leaves an empty JSON object, and that same string is
            // both signed and sent as the body.
            level.put("level", new CharacterStartInfo(GlobalContextHolder.get()).getCharacterLevel());    // 玩家等级
        } catch (Exception e) {

        }
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(GetTencentSurveyRequest.class).getSurvey(
                HeaderManager.getInstance().getHeaderSign(level.toString()), level.toString()
        );
        // Retry settings go to SDKRetrofitHelper as a count of 3 and a fixed 5000 ms delay;
        // onRetryFailure does nothing, so callbacks are driven only by onResponse and onFailure.
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    isStartRequest = false;
                    // Only a success state has its data parsed by Gson into SurveyInfo; otherwise
                    // the server's code and message become the error.
                    if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        Gson g = new Gson();
                        SurveyInfo info = g.fromJson(response.body().getData(), SurveyInfo.class);
                        callBackSuccess(info);
                    } else {
                        SDKServerResponseState state = response.body().getState();
                        int code = state.getCode();
                        String msg = state.getMsg();
                        callBackFailed(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(code)
                                .setDomainMessage(msg).build());
                    }
                } else {
                    // A non-2xx response is routed through onFailure, so the flag is reset and the
                    // code is -1.
                    onFailure(call, new Exception("request error:" + response));
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                isStartRequest = false;
                // Transport failures use code -1 with the throwable's text as the message.
                callBackFailed(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                        .setDomainCode(-1).setDomainMessage(t + "")
                        .build());
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {

            }

            @Override
            public long onRetryDelay(int preRetryCount) {
                return 5000;
            }
        }, 3);
    }


    public boolean openSurveyPage(final Context context) {
        // Returns false without opening anything when nothing has been fetched yet or the link is
        // empty; true only means the launch was posted.
        if (surveyInfo == null) {
            return false;
        }
        final String linkUrl = surveyInfo.getLink();
        if (TextUtils.isEmpty(linkUrl)) {
            return false;
        }
        final SurveyPageActivity.OnFinishListener finishListener = new SurveyPageActivity.OnFinishListener() {
            @Override
            public void onFinish() {
                // Refetching after the page closes lets the listener switch to onEnd once
                // the survey is no longer offered.
                requestSurvey(null);
            }
        };
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each open replaces the activity's single static listener.
                SurveyPageActivity.setFinishListener(finishListener);
                SurveyPageActivity.start(context, linkUrl);
            }
        });
        return true;
    }

    /**
     * Callbacks run while both the manager and callbackList locks are held; clearing the list
     * before they run makes each registered callback fire once.
     */
    private synchronized void callBackSuccess(SurveyInfo info) {
        this.surveyInfo = info;
        synchronized (callbackList) {
            LinkedList<OnRequestCallback> pending = new LinkedList<>(callbackList);
            callbackList.clear();
            for (OnRequestCallback tmpCallback : pending) {
                if (tmpCallback != null) {
                    tmpCallback.onSuccess(info);
                }
            }
        }
        if (surveyListener != null) {
            // onStart needs a non-null info with a non-empty link; for example, a null parsed
            // result leads to onEnd.
            if (info != null && !TextUtils.isEmpty(info.getLink())) {
                surveyListener.onStart(info);
            } else {
                surveyListener.onEnd();
            }
        }
    }

    /**
     * Failure leaves surveyInfo unchanged and does not notify the survey listener.
     */
    private synchronized void callBackFailed(BranelinCoreError branelinCoreError) {
        synchronized (callbackList) {
            LinkedList<OnRequestCallback> pending = new LinkedList<>(callbackList);
            callbackList.clear();
            for (OnRequestCallback tmpCallback : pending) {
                if (tmpCallback != null) {
                    tmpCallback.onFailed(branelinCoreError);
                }
            }
        }
    }

    public interface OnSurveyListener {
        void onStart(SurveyInfo info);
        void onEnd();
    }
}
