/*
 * The JavaScript bridge of the SDK's web pages (customer service, web checkout, privacy pages),
 * added to a WebView as "customer": window.customer.getSDKInfo(), closeView(),
 * logCustomEvents(name, params) and sendClientMessage(type, params). The WebView calls the bridge
 * on a thread of its own, so every call is passed on to the CSerInternalCallback on the main thread.
 */
package com.branelin.sdk.customer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

public class CSerJSToAndroid {

    private final CSerInternalCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CSerJSToAndroid(CSerInternalCallback callback) {
        this.callback = callback;
    }

    @JavascriptInterface
    public void getSDKInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyGetSDKInfo();
            }
        });
    }

    @JavascriptInterface
    public void closeView() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyCloseView();
            }
        });
    }

    @JavascriptInterface
    public void logCustomEvents(final String eventName, final String eventParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.notifyLogCustomEvents(eventName, eventParams);
            }
        });
    }

    @JavascriptInterface
    public void sendClientMessage(final String messageType, final String messageParams) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.sendClientMessage(messageType, messageParams);
            }
        });
    }
}
