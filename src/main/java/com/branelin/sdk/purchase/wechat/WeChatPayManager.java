/*
 * Pay manager for WeChat app payments (WECHAT_PAY). startPay opens WeChatPayActivity. The WeChat
 * app reports the payment's end to the game's wxapi.WXPayEntryActivity, which hands WeChat's
 * error code to onPayResp; that goes to the WeChatNativePayment running now (weChatPayCallback),
 * which then validates the order with the server. APP_ID is the WeChat app id of the last order,
 * taken from the server's payment parameters. paymentInit does nothing: unfinished WeChat orders
 * are rechecked by PayManager.validateWechat for CN distributors.
 */
package com.branelin.sdk.purchase.wechat;

import android.content.Context;

import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WeChatPayManager extends BasePayManager {
    /**
     * WeChat's answer codes in a pay response: paid, and cancelled by the user. Any other code is
     * a failure.
     */
    public static final int ERR_OK = 0;
    public static final int ERR_USER_CANCEL = -2;

    public static String APP_ID;

    /**
     * The payment waiting for WeChat's answer; each new WeChatNativePayment replaces it.
     */
    WeChatPayCallback weChatPayCallback;

    /**
     * How a WeChat pay response reaches the payment that sent the request.
     */
    interface WeChatPayCallback {
        void onWeChatPaySuccess();

        void onWeChatPayFailure(String info);

        void onWeChatPayCancel();
    }

    private WeChatPayManager() {
    }

    public static WeChatPayManager getInstance() {
        return Instance.instance;
    }

    /**
     * Holder class, so the instance is created when getInstance first touches it.
     */
    private static class Instance {
        static WeChatPayManager instance = new WeChatPayManager();
    }

    @Override
    public void paymentInit(Context context, OnPayResultInternalListener listener) {
    }

    @Override
    public void startPay(Context context, BranelinPayInfo info, boolean isInApp, OnPayResultInternalListener listener) {
        WeChatPayActivity.start(context, info, listener);
    }

    /**
     * Called by the game's WXPayEntryActivity with the errCode and errStr of WeChat's pay
     * response. Without a waiting payment the answer is only logged.
     */
    public void onPayResp(int errCode, String errStr) {
        LogUtil.d("微信支付结果:" + errCode + " " + errStr);
        WeChatPayCallback callback = weChatPayCallback;
        if (callback == null) {
            return;
        }
        if (errCode == ERR_OK) {
            callback.onWeChatPaySuccess();
        } else if (errCode == ERR_USER_CANCEL) {
            callback.onWeChatPayCancel();
        } else {
            callback.onWeChatPayFailure("wechat pay failed:" + errCode + " " + errStr);
        }
    }
}
