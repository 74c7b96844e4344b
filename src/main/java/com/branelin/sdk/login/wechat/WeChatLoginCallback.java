/*
 * Receives the answer to a WeChat authorisation request. The game's wxapi.WXEntryActivity, which
 * WeChat opens when it returns, passes the answer on through these methods (to
 * WeChatLoginManager.getInstance()): the authorisation code on success, WeChat's message on a
 * failure, or a cancel.
 */
package com.branelin.sdk.login.wechat;

public interface WeChatLoginCallback {
    void onWeChatLoginAuthSuccess(String code);

    void onWeChatLoginAuthFailure(String msg);

    void onWeChatLoginAuthCancel();
}
