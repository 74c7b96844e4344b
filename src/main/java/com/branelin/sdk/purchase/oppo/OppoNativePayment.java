/*
 * Runs one OPPO payment inside OppoPayActivity. On create it fetches payment parameters from the
 * server and caches the order under "other_payment_info_list", then pays through the OPPO game
 * center SDK with the payment id as OPPO's order number and the order's price (in fen). OPPO's
 * success only says its pay page finished, so the order is then confirmed with the server's order
 * status: paid reports 104, an unpaid answer (5013) reports 1, and any other failure 103 and
 * leaves the order cached for PayManager.validateOtherPay. A cancel reports 105 and a failed
 * payment 102. Every path ends with uiAction.exit().
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.ApiResult;
import com.nearme.game.sdk.common.model.biz.PayInfo;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.utils.PayUtils;

import java.math.BigDecimal;

/**
 * A chain of asynchronous callbacks drives the payment: onActivityCreate stores the activity and
 * starts the parameter fetch. The fetch's success sets mPaymentId and caches the order, then
 * buyInventory calls doPay, and doPay's success runs checkOrderStatus. mPaymentId is the state all
 * steps share. The cache entry lives from the fetch's success until a cancel or a final server
 * answer removes it; every other ending keeps it.
 */
public class OppoNativePayment implements PaymentAction {
    private static final String CACHE_KEY = "other_payment_info_list";

    private final BranelinPayInfo info;
    private final PaymentAction.PaymentUIAction uiAction;
    private final BasePayManager.OnPayResultInternalListener listener;
    /**
     * Set in onActivityCreate and used as the context for the fetch and for doPay, so neither may
     * run before onActivityCreate.
     */
    private Activity activity;
    /**
     * Stays empty until the parameter fetch succeeds, so a fetch failure reports an empty id.
     */
    private String mPaymentId = "";

    OppoNativePayment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The rest of the payment runs from callbacks, so this call is the only step the lifecycle
        // starts.
        onPaymentParamsFetch();
    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                mPaymentId = params.getPaymentId();
                // Cached before doPay, so a payment OPPO takes but the server has not yet
                // confirmed is still on record if the app dies before checkOrderStatus answers.
                PayUtils.addPaymentInfoToCache(CACHE_KEY, new PaymentInfo(mPaymentId, info.getPayType(), cachedItem()));
                buyInventory(params.getDeveloperPayload());
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    // Code 101 is only reported here, before any order is cached.
                    listener.onFail(101, error, mPaymentId);
                }
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * OPPO takes the amount in fen, the unit of the order's price (600 is 6 yuan), as vivo does.
     */
    private void buyInventory(String attach) {
        // intValue drops any fractional part of the price, so 600.5 would be sent as 600 fen.
        PayInfo payInfo = new PayInfo(mPaymentId, attach, new BigDecimal(info.getPrice()).intValue());
        payInfo.setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(info.getItemId()));
        GameCenterSDK.getInstance().doPay(activity, payInfo, new ApiCallback() {
            @Override
            public void onSuccess(String resultMsg) {
                LogUtil.d("oppo支付完成，查询订单状态:" + resultMsg);
                if (listener != null) {
                    // Code 110 only says OPPO's page finished; a second report, 104, 1 or 103,
                    // always follows from checkOrderStatus.
                    listener.onSuccess(110, mPaymentId);
                }
                checkOrderStatus();
            }

            @Override
            public void onFailure(String resultMsg, int resultCode) {
                LogUtil.e("oppo支付失败:" + resultCode + " " + resultMsg);
                if (resultCode == ApiResult.RESULT_CODE_PAY_CANCEL) {
                    // Only a cancel removes the cache entry on this path; a failure with code 102
                    // leaves it in place.
                    PayUtils.removePaymentInfoFromCache(CACHE_KEY, mPaymentId);
                    if (listener != null) {
                        listener.onFail(105, BranelinSDKError.newBuilder(100001)
                                .setClientMessage("Operate Canceled")
                                .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    }
                } else if (listener != null) {
                    listener.onFail(102, BranelinSDKError.newBuilder(-1)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(resultCode)
                            .setDomainMessage(resultMsg).build(), mPaymentId);
                }
                uiAction.exit();
            }
        });
    }

    private void checkOrderStatus() {
        // Copied into a final local because the anonymous listener below needs an effectively
        // final value.
        final String paymentId = mPaymentId;
        BranelinSDKPaymentManager.getInstance().checkOrderStatus(paymentId, new BranelinSDKPaymentManager.OnCheckOrderStatusListener() {
            @Override
            public void onSuccess() {
                // The server confirmed payment, so the cached order is no longer needed for a
                // later recheck.
                PayUtils.removePaymentInfoFromCache(CACHE_KEY, paymentId);
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO,
                        new ReportPayInfo(true, new PaymentInfo(paymentId, info.getPayType(), cachedItem()))));
                if (listener != null) {
                    listener.onSuccess(104, paymentId);
                }
                uiAction.exit();
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                // The server's domain code and message are carried into the client error, so a
                // caller sees the same code, for example 5013, under "SDKErrorDomainSDKServer".
                BranelinSDKError sdkError = BranelinSDKError.newBuilder(-1)
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setDomainCode(error.getDomainCode())
                        .setDomainMessage(error.getDomainMessage()).build();
                // 5013: the server says the order is not paid, which is final.
                if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013) {
                    // Both the domain and the code must match. A 5013 from another domain falls
                    // through to 103 and keeps the cache entry.
                    PayUtils.removePaymentInfoFromCache(CACHE_KEY, paymentId);
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO,
                            new ReportPayInfo(false, new PaymentInfo(paymentId, info.getPayType(), cachedItem()))));
                    if (listener != null) {
                        listener.onFail(1, sdkError, paymentId);
                    }
                } else if (listener != null) {
                    // Network or other server failures give no final answer, so the order stays
                    // cached for PayManager.validateOtherPay.
                    listener.onFail(103, sdkError, paymentId);
                }
                uiAction.exit();
            }
        });
    }

    private BranelinSDKPaymentItemDetails cachedItem() {
        // Looks up the item by id in the delegate's item cache, so the cached and reported
        // PaymentInfo carry whatever details are there at that moment.
        return SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
    }

    /**
     * Everything runs from callbacks started in onActivityCreate, so the remaining lifecycle calls
     * have nothing to do.
     */
    @Override
    public void onActivityResume(Activity activity) {
    }

    @Override
    public void onActivityPause(Activity activity) {
    }

    @Override
    public void onActivityDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
