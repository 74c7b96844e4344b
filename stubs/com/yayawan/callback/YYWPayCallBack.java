/*
 * Stand-in for the YaYaWan SDK's YYWPayCallBack: a payment succeeded, failed, or the pay screen was
 * left.
 */
package com.yayawan.callback;

import com.yayawan.domain.YYWOrder;
import com.yayawan.domain.YYWUser;

public interface YYWPayCallBack {
    void onPaySuccess(YYWUser user, YYWOrder order, Object data);

    void onPayFailed(String message, Object orderNo);

    void onPayCancel(String message, Object orderNo);
}
