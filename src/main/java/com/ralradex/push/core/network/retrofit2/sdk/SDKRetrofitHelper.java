/*
 * Keeps one process-wide helper that holds a shared map of global request headers and runs a Call
 * on its own background thread, retrying until an attempt returns without throwing or the allowed
 * number of attempts is used up. Each attempt runs a fresh clone of the previous call. The
 * RetryCallback is told about each intermediate failure and supplies the pause before the next
 * attempt. The final result, either success or last failure, is reported from that worker thread.
 */
package com.ralradex.push.core.network.retrofit2.sdk;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

public class SDKRetrofitHelper {
    /**
     * Returned as the live map by getGlobalHeader, so callers see later additions and removals; no
     * copy is made.
     */
    private Map<String, String> globalHeader = new HashMap<>();

    private SDKRetrofitHelper() {
    }

    /**
     * The instance is created once, when getInstance first touches this holder class.
     */
    private static class Instance {
        private static SDKRetrofitHelper instance = new SDKRetrofitHelper();
    }

    public static SDKRetrofitHelper getInstance() {
        return Instance.instance;
    }

    /**
     * A null or whitespace-only key or value is silently ignored; an existing key is overwritten;
     * returns this so calls can be chained.
     */
    public SDKRetrofitHelper addGlobalHeader(String key, String value) {
        if (!isEmptyString(key) && !isEmptyString(value))
            globalHeader.put(key, value);
        return this;
    }

    public SDKRetrofitHelper removeGlobalHeader(String key) {
        if (!isEmptyString(key))
            globalHeader.remove(key);
        return this;
    }

    private boolean isEmptyString(String string) {
        return (string == null || string.trim().length() == 0);
    }

    public Map<String, String> getGlobalHeader() {
        return globalHeader;
    }

    /**
     * 在子线程中同步执行请求，失败时使用克隆的Call重试，直到成功或达到最大尝试次数
     *
     * @param call        Call对象
     * @param callback    回调
     * @param maxTryTimes 最大尝试次数
     * @param <T>         内部泛型
     */
    public <T> void retryEnqueue(final Call<T> call, final RetryCallback<T> callback, final int maxTryTimes) {
        if (call == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A maxTryTimes of zero or less leaves times at 0, so the first failure already
                // satisfies tryCount >= times and only one attempt is made.
                int times = 0;
                if (maxTryTimes > 0) {
                    times = maxTryTimes;
                }
                Response<T> response;
                int tryCount = 1;
                long delayTimes = 0;
                Call<T> itemCall = call;
                do {
                    // The clone is taken before executing because a Retrofit Call may run only
                    // once; after a failure the next loop runs this unused copy.
                    Call<T> clone = itemCall.clone();
                    try {
                        response = itemCall.execute();
                    } catch (Throwable throwable) {
                        // With maxTryTimes 3, failures at tryCount 1 and 2 go to onRetryFailure,
                        // and the failure at tryCount 3 ends here with onFailure.
                        if (tryCount >= times) {
                            if (callback != null) {
                                callback.onFailure(itemCall, throwable);
                            }
                            return;
                        }
                        if (callback != null) {
                            callback.onRetryFailure(itemCall, throwable, tryCount);
                            // Without a callback, delayTimes keeps its earlier value, which starts
                            // at 0.
                            delayTimes = callback.onRetryDelay(tryCount);
                        }
                        // Thread.sleep rejects negative values, so a negative delay from the
                        // callback becomes no wait.
                        if (delayTimes < 0) {
                            delayTimes = 0;
                        }
                        tryCount++;
                        try {
                            Thread.sleep(delayTimes);
                        } catch (Throwable sleepThrowable) {
                            sleepThrowable.printStackTrace();
                        }
                        response = null;
                        itemCall = clone;
                    }
                } while (response == null);
                if (callback != null) {
                    // The call passed here is the one that succeeded, which is a clone whenever an
                    // earlier attempt failed.
                    callback.onResponse(itemCall, response);
                }
            }
        }).start();
    }


    /**
     * Only a non-null state whose code is exactly 0 counts as success.
     */
    public static boolean isSucceedState(SDKServerResponeState responeState) {
        if (responeState == null) {
            return false;
        } else if (responeState.getCode() == 0) {
            return true;
        }
        return false;
    }

    /**
     * onRetryDelay receives the number of the attempt that just failed, not the maximum, and
     * returns the milliseconds to wait.
     */
    public interface RetryCallback<T> extends Callback<T> {
        long onRetryDelay(int maxTryTime);

        void onRetryFailure(Call<T> call, Throwable throwable, int tryTime);
    }

}
