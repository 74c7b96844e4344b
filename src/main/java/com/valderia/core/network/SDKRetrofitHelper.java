/*
 * Runs Retrofit calls with retries, either on a shared thread pool through retryEnqueue or on the
 * calling thread through syncEnqueue, and keeps a map of global headers for other code to read.
 * Each retry runs a clone, because a Retrofit Call can be executed only once. A null or non-2xx
 * response counts as a failure. Results go through a RetryCallback: onRetryFailure and
 * onRetryDelay between attempts, then onResponse or onFailure. For URLs that AppUtils.isCNSDKUrl
 * accepts, the count rises to at least three, and one extra last attempt goes to the URL from
 * AppUtils.getBackUpCNSDKUrl.
 */
package com.valderia.core.network;

import android.os.SystemClock;

import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.valderia.core.utils.app.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Retrofit 工具类
 */
public class SDKRetrofitHelper {
    private static final String TAG = "SDKRetrofitHelper";
    private static final int CN_SDK_HOST_TRY_COUNT = 3;
    /**
     * Holds only non-blank keys and values; getGlobalHeader returns this map itself, not a copy.
     */
    private final Map<String, String> globalHeader = new HashMap<>();
    private final ThreadPoolExecutor executor;

    private SDKRetrofitHelper() {
        // A SynchronousQueue holds no tasks, so each task goes to an idle thread or a new one,
        // with no upper bound. Threads beyond the two prestarted core threads end after 60 idle
        // seconds.
        executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>());
        executor.prestartAllCoreThreads();
    }

    private static class Instance {
        private static final SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    public static SDKRetrofitHelper getInstance() {
        return Instance.instance;
    }

    /**
     * 响应是否成功：仅当code为0的时候才返回true
     */
    public static boolean isSucceedState(SDKServerResponseState state) {
        if (state == null) {
            return false;
        }
        return state.getCode() == 0;
    }

    /**
     * 添加全局请求头
     */
    public SDKRetrofitHelper addGlobalHeader(String headerKey, String headerValue) {
        if (isEmptyString(headerKey) || isEmptyString(headerValue)) {
            return this;
        }
        globalHeader.put(headerKey, headerValue);
        return this;
    }

    /**
     * 删除全局请求头
     */
    public SDKRetrofitHelper removeGlobalHeader(String headerKey) {
        if (isEmptyString(headerKey)) {
            return this;
        }
        globalHeader.remove(headerKey);
        return this;
    }

    /**
     * 判断字符串是否为空
     */
    private boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * 获取全局请求头
     * 内部使用
     */
    public Map<String, String> getGlobalHeader() {
        return globalHeader;
    }

    public interface RetryCallback<T> extends Callback<T> {

        void onRetryFailure(Call<T> call, Throwable t, int tryTimes);

        /**
         * 用于获取下次等待重试需要延时多少毫秒
         *
         * @param tryTimes 当前已重试次数
         */
        long onRetryDelay(int tryTimes);

    }

    /**
     * okHttp可复用，可在线程中阻塞执行
     *
     * @param call 请求
     * @param cb   回调
     */
    public <T> void retryEnqueue(final Call<T> call, final RetryCallback<T> cb, final int maxTryTimes) {
        if (call == null) {
            return;
        }
        final String url = call.request().url().url().toString();
        // For example, a CN SDK URL with maxTryTimes 1 gets 3; a value of 3 or more, or any other
        // URL, keeps the value given.
        final int targetMaxTryTimes = (AppUtils.isCNSDKUrl(url) && maxTryTimes < CN_SDK_HOST_TRY_COUNT) ? CN_SDK_HOST_TRY_COUNT : maxTryTimes;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Zero or negative means no retries: the first failure matches neither retry
                // branch and goes straight to onFailure.
                int tryCount = targetMaxTryTimes <= 0 ? 0 : targetMaxTryTimes;
                int tryTimes = 1;
                Call<T> tempCall = call;
                long retryDelay = 0;
                boolean run = true;
                while (run) {
                    // Cloned before execute, so the clone stays unused for the next attempt; it is
                    // also the call redirected to the backup URL.
                    Call<T> retryCall = tempCall.clone();
                    try {
                        Response<T> response = tempCall.execute();
                        if (response == null) {
                            throw new Exception("no http response");
                        }
                        if (!response.isSuccessful()) {
                            throw new Exception("http response error:" + response);
                        }
                        // An exception thrown from onResponse is caught below and handled like a
                        // failed attempt.
                        if (cb != null) {
                            cb.onResponse(tempCall, response);
                        }
                        run = false;
                    } catch (Throwable throwable) {
                        // Trace for a CN SDK URL with count 3: attempts 1 and 2 fail and retry
                        // after onRetryDelay. Attempt 3 fails with tryTimes equal to 3, so
                        // tryTimes becomes 4 and the clone gets the backup URL. If attempt 4
                        // fails, only the last branch matches and onFailure runs.
                        if (tryTimes < tryCount) {
                            if (cb != null) {
                                cb.onRetryFailure(tempCall, throwable, tryTimes);
                                retryDelay = cb.onRetryDelay(tryTimes);
                            }
                            // With no callback, retryDelay stays 0; a negative delay from the
                            // callback is clamped to 0.
                            if (retryDelay < 0) {
                                retryDelay = 0;
                            }
                            tryTimes++;
                        } else if (tryTimes == tryCount && AppUtils.isCNSDKUrl(url)) {
                            // 最后一次失败后切换到备用域名再试一次
                            tryTimes++;
                            RequestUrlHelper.setHttpUrl(retryCall.request(), HttpUrl.parse(AppUtils.getBackUpCNSDKUrl(url)));
                            retryDelay = 0;
                        } else {
                            if (cb != null) {
                                cb.onFailure(tempCall, throwable);
                            }
                            return;
                        }
                        try {
                            // An interrupt here is only printed, and the loop goes on to the next
                            // attempt.
                            Thread.sleep(retryDelay);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    tempCall = retryCall;
                }
            }
        });
    }


    /**
     * 同步请求 + 保持兼容性(回调取消)
     */
    public <T> void syncEnqueue(final Call<T> call, final Callback<T> cb) {
        // Passes maxTryTimes 0, so a non-CN URL gets a single attempt. A CN SDK URL gets three
        // attempts 5 seconds apart plus the backup attempt. cb must be non-null, since the wrapper
        // calls it without a check.
        syncEnqueue(call, new RetryCallback<T>() {

            @Override
            public long onRetryDelay(int tryTimes) {
                return 5000L;
            }

            @Override
            public void onRetryFailure(Call<T> call, Throwable t, int tryTimes) {

            }

            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                cb.onFailure(call, t);
            }

        }, 0);
    }

    /**
     * 同步请求
     */
    public <T> void syncEnqueue(final Call<T> call, final RetryCallback<T> cb, final int maxTryTimes) {
        // Blocks the calling thread for every attempt and delay; call must be non-null because it
        // is read before any check.
        String url = call.request().url().url().toString();
        int targetMaxTryTimes = maxTryTimes;
        if (AppUtils.isCNSDKUrl(url) && maxTryTimes < CN_SDK_HOST_TRY_COUNT) {
            targetMaxTryTimes = CN_SDK_HOST_TRY_COUNT;
        }
        int tryTimes = 0;
        Call<T> tempCall = call;
        while (true) {
            // Counted at the top, so tryTimes numbers the attempt that just ran; this gives the
            // same attempt totals as retryEnqueue.
            tryTimes++;
            try {
                Response<T> response = tempCall.execute();
                if (response == null) {
                    throw new Exception("no http response");
                }
                if (!response.isSuccessful()) {
                    throw new Exception("http response error:" + response);
                }
                if (cb != null) {
                    cb.onResponse(tempCall, response);
                }
                return;
            } catch (Throwable th) {
                if (tryTimes < targetMaxTryTimes) {
                    long sleep = 0;
                    if (cb != null) {
                        cb.onRetryFailure(tempCall, th, tryTimes);
                        sleep = cb.onRetryDelay(tryTimes);
                    }
                    // SystemClock.sleep does not stop on interrupts, and a zero or negative delay
                    // skips sleeping.
                    if (sleep > 0) {
                        SystemClock.sleep(sleep);
                    }
                    tempCall = tempCall.clone();
                } else if (tryTimes == targetMaxTryTimes && AppUtils.isCNSDKUrl(url)) {
                    // 最后一次失败后切换到备用域名再试一次
                    tempCall = tempCall.clone();
                    RequestUrlHelper.setHttpUrl(tempCall.request(), HttpUrl.parse(AppUtils.getBackUpCNSDKUrl(url)));
                } else {
                    if (cb != null) {
                        cb.onFailure(tempCall, th);
                    }
                    return;
                }
            }
        }
    }

}
