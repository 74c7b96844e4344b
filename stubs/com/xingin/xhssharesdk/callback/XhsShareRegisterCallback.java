/*
 * Stand-in for the Xiaohongshu share SDK's XhsShareRegisterCallback: the outcome of registering
 * the app.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareRegisterCallback {
    void onSuccess();

    void onError(int code, String message, Exception fullException);
}
