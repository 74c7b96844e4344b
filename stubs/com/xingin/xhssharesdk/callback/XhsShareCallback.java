/*
 * Stand-in for the Xiaohongshu share SDK's XhsShareCallback: the outcome of a shared note.
 */
package com.xingin.xhssharesdk.callback;

public interface XhsShareCallback {
    void onSuccess(String status);

    void onError(String status, int code, String failedReason, Throwable details);

    void onError2(String status, int errorType, int code, String failedReason, Throwable details);
}
