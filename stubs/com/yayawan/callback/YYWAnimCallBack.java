/*
 * Stand-in for the YaYaWan SDK's YYWAnimCallBack: the launch animation played, failed or was
 * skipped.
 */
package com.yayawan.callback;

public interface YYWAnimCallBack {
    void onAnimSuccess(String message, Object data);

    void onAnimFailed(String message, Object data);

    void onAnimCancel(String message, Object data);
}
