/*
 * Keeps one process-wide helper that stores common header pairs and runs calls with retries on a
 * background thread. Headers are added or removed through chainable methods and read back through
 * getGlobalHeader. retryEnqueue executes a call synchronously in a new thread and asks a
 * RetryCallback for a pause between attempts. isSucceedState treats a state code of 0 as success.
 */
package com.branelin.sdk.network.retrofit2.sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class SDKRetrofitHelper {

    /**
     * Shared by every user of the singleton; getGlobalHeader hands out this map itself, so edits
     * made through it skip the empty checks.
     */
    private Map<String, String> globalHeader = new HashMap<String, String>();

    private SDKRetrofitHelper() {
    }

    public static SDKRetrofitHelper getInstance() {
        return SDKRetrofitHelper.Instance.instance;
    }

    /**
     * 添加公共header
     */
    public SDKRetrofitHelper addGlobalHeader(String key, String value) {
        // Keys or values that are null or only whitespace are ignored without notice; an existing
        // key is overwritten.
        if (!isEmptyString(key) && !isEmptyString(value)) {
            globalHeader.put(key, value);
        }
        return this;
    }

    /**
     * 移除公共header
     */
    public SDKRetrofitHelper removeGlobalHeader(String key) {
        if (!isEmptyString(key)) {
            globalHeader.remove(key);
        }
        return this;
    }

    private boolean isEmptyString(String key) {
        return key == null || key.trim().length() == 0;
    }

    public Map<String, String> getGlobalHeader() {
        return globalHeader;
    }

    /**
     * 重试机制
     *
     * @param maxTryTimes   最多尝试次数
     */
    public <T> void retryEnqueue(Call<T> call, final RetryCallback<T> retryCallback, final int maxTryTimes) {
        if (call == null) {
            return;
        }
        // Every attempt and every callback runs on this new thread, not the caller's, and the
        // method returns at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // retryTimes counts attempts from 1. With maxTryTimes 3, failures on attempts 1
                // and 2 trigger onRetryFailure and a pause, and a failure on attempt 3 ends with
                // onFailure. A value of 0 or below still allows one attempt.
                int retryTimes = 1;
                int maxRetryTimes = maxTryTimes;
                if (maxRetryTimes <= 0) {
                    maxRetryTimes = 0;
                }
                Call<T> originCall = call;
                while (true) {
                    // The clone is taken before executing because a Retrofit call that has run
                    // cannot be executed again; the clone becomes the next attempt.
                    Call<T> newCall = originCall.clone();
                    Response<T> response = null;
                    try {
                        //同步执行
                        response = originCall.execute();
                    } catch (Throwable t) {
                        if (retryTimes >= maxRetryTimes) {
                            //重试次数达到上限，停止尝试
                            if (retryCallback != null) {
                                retryCallback.onFailure(originCall, t);
                            }
                            break;
                        }
                        long delay = 0;
                        if (retryCallback != null) {
                            //请求失败
                            retryCallback.onRetryFailure(originCall, t, retryTimes);
                            //获取延迟时间后自动重试
                            delay = retryCallback.onRetryDelay(retryTimes);
                        }
                        // Negative delays from the callback are clamped to 0, since Thread.sleep
                        // rejects negative values.
                        if (delay < 0) {
                            delay = 0;
                        }
                        ++retryTimes;
                        originCall = newCall;
                        try {
                            Thread.sleep(delay);
                        } catch (Throwable t2) {
                            t2.printStackTrace();
                        }
                        continue;
                    }
                    // An HTTP error status still comes back as a response here, not a failure;
                    // only thrown exceptions lead to a retry.
                    if (retryCallback != null && response != null) {
                        //请求完成
                        retryCallback.onResponse(originCall, response);
                    }
                    break;
                }

            }
        }).start();

    }

    public static boolean isSucceedState(SDKServerResponeState serverResponeState) {
        if (serverResponeState == null) {
            return false;
        }
        // A null state counts as failure, as does any nonzero code.
        return serverResponeState.getCode() == 0;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        private static SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    /**
     * onRetryFailure reports each failure that will be retried, with its attempt number, and
     * onRetryDelay gives the pause in milliseconds before the next attempt; only the final failure
     * reaches onFailure.
     */
    public interface RetryCallback<T> extends Callback<T> {

        void onRetryFailure(Call<T> call, Throwable t, int retryTimes);

        long onRetryDelay(int retryTimes);
    }
}
