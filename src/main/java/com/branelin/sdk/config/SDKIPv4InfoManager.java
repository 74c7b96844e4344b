/*
 * Fetches IPv4 info from a configured URL once and shares the result with later callers.
 * fetchStatus moves from -1 to 0 when a fetch starts, then to 1 on success with cachedInfo kept,
 * or back to -1 on failure with cachedError kept, so the next call retries. setIPv4Url has to be
 * called first: without a URL every request fails at once, and setting one starts a fetch with no
 * callback.
 */
package com.branelin.sdk.config;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKIPv4Info;
import com.branelin.sdk.commond.task.CmdFetchIPv4Info;

public class SDKIPv4InfoManager {

    /**
     * volatile so that the waiting background thread sees the updates made by the fetch callbacks.
     */
    private volatile int fetchStatus = -1;//-1 未开始进行ip地址获取，0 正在进行，1 已经获得
    private volatile BranelinSDKError cachedError;
    private volatile BranelinSDKIPv4Info cachedInfo;

    private String ipV4Url = null;

    public static SDKIPv4InfoManager getInstance() {
        return SDKIPv4InfoManager.Holder.instance;
    }

    private SDKIPv4InfoManager() {

    }

    public void setIPv4Url(String url) {
        LogUtil.i("ipv4 url:" + url);
        ipV4Url = url;
        // Prefetch, so that later callers can be served from the cached result.
        launchFetchIPv4Info(null);
    }


    static class Holder {
        static SDKIPv4InfoManager instance = new SDKIPv4InfoManager();
    }


    public void launchFetchIPv4Info(final CmdFetchIPv4Info.OnFetchIPv4InfoCallback callback1) {
        // 如果还没有请求到IP地址， 那么就进行异步获取
        if (StringUtil.isBlank(ipV4Url)) {
            if (callback1 != null) {
                callback1.onFail(BranelinSDKError.newBuilder(10068).setErrorDomain("SDKErrorDomainSDKServer").setClientMessage("ipv4 url not config").build());
            }
            return;
        }
        boolean startFetch;
        synchronized (this) {
            startFetch = fetchStatus == -1;
            if (startFetch) {
                fetchStatus = 0;
            }
        }
        if (startFetch) {
            new CmdFetchIPv4Info().fetch(ipV4Url, new CmdFetchIPv4Info.OnFetchIPv4InfoCallback() {
                @Override
                public void onSuccess(BranelinSDKIPv4Info result) {
                    cachedInfo = result;
                    fetchStatus = 1;
                    if (callback1 != null) {
                        callback1.onSuccess(result);
                    }
                }

                @Override
                public void onFail(BranelinSDKError error) {
                    cachedError = error;
                    // Reset to -1 so a later launch starts a new fetch; cachedError remains for
                    // callers waiting in the background branch.
                    fetchStatus = -1;
                    if (callback1 != null) {
                        callback1.onFail(error);
                    }
                }
            });
        } else if (fetchStatus == 1) {
            // Already fetched: the callback runs on the caller's thread with the cached info.
            if (callback1 != null) {
                callback1.onSuccess(cachedInfo);
            }
        } else {
            // A fetch is in progress: a background thread spins until fetchStatus leaves 0, then
            // reports either the cached info or the error from that fetch.
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    while (fetchStatus == 0) {

                    }
                    if (fetchStatus == 1) {
                        if (callback1 != null) {
                            callback1.onSuccess(cachedInfo);
                        }
                    } else {
                        if (callback1 != null) {
                            callback1.onFail(cachedError);
                        }
                    }
                }
            });
        }
    }

}
