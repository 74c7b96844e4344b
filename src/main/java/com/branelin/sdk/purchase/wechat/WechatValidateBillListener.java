/*
 * Answer of a WeChat bill check (BranelinSDKPaymentManager.validateWechatPayReceipt): onSuccess
 * when the server confirms the order is paid, onFailed with the server's or the network's error
 * otherwise (domain code 5013 in the server domain: the order is not paid).
 */
package com.branelin.sdk.purchase.wechat;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface WechatValidateBillListener extends IPublic {
    void onSuccess();

    void onFailed(BranelinSDKError error);
}
