/*
 * Result of push init, passed to JodoPushClient.init or JodoPushClient.setJodoInitCallback.
 * onSuccess gets the push device id that the push server gave this device; onFail gets the error
 * of the server init (or 1005 when the pass-through library is missing).
 */
package com.ralradex.push.core;

public interface JodoInitCallback {

    /**
     * 初始化成功
     *
     * @param deviceId 推送设备id
     */
    void onSuccess(String deviceId);

    /**
     * 初始化失败
     */
    void onFail(JodoPushError error);
}
