/*
 * Rechecks cached pending payments for WeChat, Alipay and all other providers, and reports each
 * one that reaches a final outcome. Each validate method posts a runnable to one dedicated
 * background looper, so checks run one after another and never on the main thread. Each runnable
 * reads its cached order list, calls the server once per order, removes finished orders from the
 * cache, and posts REPORT_PAY_INFO on the event bus with a success flag. If any order succeeded,
 * the polling interval in SDKPurchaseDelegate is reset. checkReportPayEvent links MarketManager to
 * the PayUtils payment-id cache and hands it the cached ids.
 */
package com.branelin.sdk.service;

import android.os.Handler;
import android.os.HandlerThread;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.branelin.addition_event.MarketManager;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdGetOrderStatus;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.utils.PayUtils;

import java.util.List;

/**
 * 用于处理【微信】、【支付宝】和所有【其他】支付商的票据验证
 */
public class PayManager {
    private static final String TAG = "PayManager";

    private static final PayManager sInstance = new PayManager();
    /**
     * This thread is started in the constructor and never quit, so it serves every validation for
     * the life of the process.
     */
    private HandlerThread handlerThread = new HandlerThread("PayManager");
    private Handler mPayHandler;

    private PayManager() {
        handlerThread.start();

        // The handler is bound to that thread's looper. Every validate method posts here, so
        // overlapping calls queue up instead of running at the same time.
        mPayHandler = new Handler(handlerThread.getLooper());
    }

    public static PayManager getInStance() {
        return sInstance;
    }

    public void validateWechat() {
        mPayHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is read when the runnable runs, not when validateWechat is called. The
                // same key is used for the removals below.
                List<PaymentInfo> WeChatPaymentList = PayUtils.getPaymentInfosFromCache("wechat_payment_id_list");
                if (WeChatPaymentList.isEmpty()) {
                    LogUtil.d(TAG, "没有缓存的微信订单");
                    return;
                }

                boolean needResetInterval = false;

                for (PaymentInfo WeChatPaymentInfo : WeChatPaymentList) {
                    // This is one blocking validation request per cached order, made on the
                    // handler thread.
                    ValidatePayResult result = new CmdValidateWeChatReceipt()
                            .validateWeChatPayReceipt(WeChatPaymentInfo.getPaymentId(), WeChatPaymentInfo.getPaymentType());
                    // Only a success sets needResetInterval. Error code 5013 also removes the
                    // order but reports it with false. Any other failure leaves the order cached
                    // for the next round and posts nothing.
                    if (result.isSuccess()) {
                        needResetInterval = true;
                        PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", WeChatPaymentInfo.getPaymentId());
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, WeChatPaymentInfo)));
                    } else if (result.getErrorCode() == 5013) {
                        // 错误码为5013时，需要从缓存中去除
                        PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", WeChatPaymentInfo.getPaymentId());
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, WeChatPaymentInfo)));
                    }
                }

                // One reset per round, however many orders succeeded.
                if (needResetInterval) {
                    // 有订单验证成功时，重置轮询间隔
                    SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                }
            }
        });
    }

    public void validateAliPay() {
        mPayHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flow matches validateWechat, but uses the ali_payment_id_list key and the
                // Alipay receipt validator.
                List<PaymentInfo> aliPaymentList = PayUtils.getPaymentInfosFromCache("ali_payment_id_list");
                if (aliPaymentList.isEmpty()) {
                    LogUtil.d(TAG, "没有缓存的支付宝订单");
                    return;
                }

                boolean needResetInterval = false;
                for (PaymentInfo aliPaymentInfo : aliPaymentList) {
                    ValidatePayResult result = new CmdValidateAliPayReceipt()
                            .validateAliPayReceipt(aliPaymentInfo.getPaymentId(), aliPaymentInfo.getPaymentType());
                    if (result.isSuccess()) {
                        needResetInterval = true;
                        PayUtils.removePaymentInfoFromCache("ali_payment_id_list", aliPaymentInfo.getPaymentId());
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, aliPaymentInfo)));
                    } else if (result.getErrorCode() == 5013) {
                        // 错误码为5013时，需要从缓存中去除
                        PayUtils.removePaymentInfoFromCache("ali_payment_id_list", aliPaymentInfo.getPaymentId());
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, aliPaymentInfo)));
                    }
                }

                if (needResetInterval) {
                    // 有订单验证成功时，重置轮询间隔
                    SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                }
            }
        });
    }

    public void validateOtherPay() {
        mPayHandler.post(new Runnable() {
            @Override
            public void run() {
                // 1. 先从缓存中获取到所有的需要进行验证的订单
                List<PaymentInfo> needValidateOrderList = PayUtils.getPaymentInfosFromCache("other_payment_info_list");
                if (needValidateOrderList.isEmpty()) {
                    LogUtil.d(TAG, "没有缓存的其他订单");
                    return;
                }

                boolean needResetInterval = false;
                // 2.循环发送到服务器进行订单状态查询
                for (PaymentInfo paymentInfo : needValidateOrderList) {
                    // Unlike the WeChat and Alipay checks, only the payment id is sent; the
                    // payment type is not used.
                    ValidatePayResult result = new CmdGetOrderStatus()
                            .getOrderStatus(paymentInfo.getPaymentId());
                    if (result.isSuccess()) {
                        needResetInterval = true;
                        PayUtils.removePaymentInfoFromCache("other_payment_info_list", paymentInfo.getPaymentId());
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, paymentInfo)));
                    } else if (result.getErrorCode() == 5013) {
                        // 错误码为5013时，需要从缓存中去除
                        PayUtils.removePaymentInfoFromCache("other_payment_info_list", paymentInfo.getPaymentId());
                        // A 5013 order is reported as failed so its outcome is still recorded once
                        // before it leaves the cache.
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, paymentInfo)));
                    }
                }

                if (needResetInterval) {
                    // 有订单验证成功时，重置轮询间隔
                    SDKPurchaseDelegate.getInstance().resetLoopIntervalTime();
                }
            }
        });
    }

    /**
     * This runs on the caller's thread, not the pay handler.
     */
    public void checkReportPayEvent() {
        // 设置缓存的监听
        MarketManager.setOnPaymentIdOpListener(new MarketManager.OnPaymentIdOpListener() {
            @Override
            public void onAddPaymentId(String paymentId) {
                PayUtils.addPaymentIdToCache(paymentId);
            }

            @Override
            public void onRemovePaymentId(String paymentId) {
                PayUtils.removePaymentIdFromCache(paymentId);
            }
        });

        // 将缓存的paymentId传进去
        MarketManager.checkReportPayEvent(PayUtils.getPaymentIdsFromCache());
    }
}
