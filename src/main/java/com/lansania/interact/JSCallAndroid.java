/*
 * The bridge the interact ad pages' JavaScript calls (JDPreloadWebView adds it to each WebView
 * under the name "customer"): window.customer.close() and window.customer.reload() from the
 * loading and retry pages reach the JSCallBackListener on the main thread, since the WebView calls
 * the bridge on a thread of its own.
 */
package com.lansania.interact;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class JSCallAndroid {

    public interface JSCallBackListener {
        void onClose();

        void onReload();
    }

    private final JSCallBackListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public JSCallAndroid(JSCallBackListener listener) {
        mListener = listener;
    }

    @JavascriptInterface
    public void close() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onClose();
                }
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onReload();
                }
            }
        });
    }
}
