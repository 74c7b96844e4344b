/*
 * Runs one WeChat purchase inside a host activity. On creation it registers itself as the
 * WeChatPayManager callback and, unless built with isFromInit, fetches payment parameters from the
 * server. It then either posts a QR-code pay UI when a code_url comes back, or launches the WeChat
 * app with a PayReq. Results from WeChat or the QR UI start server-side receipt validation, whose
 * outcome reaches the listener, a REPORT_PAY_INFO event-bus message and the cached
 * "wechat_payment_id_list". paymentId and transactionId are set by a successful fetch and read by
 * every later callback, so the fetch must come first.
 */
package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.utils.PayUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信原生支付业务层
 */
public class WeChatNativePayment implements PaymentAction , WeChatPayManager.WeChatPayCallback {

    /**
     * May be null; every call on it is guarded, so a null listener only silences result reporting.
     */
    private BasePayManager.OnPayResultInternalListener listener;

    private Activity activity;

    private BranelinPayInfo info;

    /**
     * Holds the prepay id from the fetched params; it is sent to validation only on the app-launch
     * path, while the QR path validates with a null transaction.
     */
    private String transactionId;

    /**
     * Starts empty, so a failure reported before a fetch succeeds, such as a fetch error, carries
     * "" as its payment id.
     */
    private String paymentId = "";

    private String uid;

    /**
     * When true, onActivityCreate skips the fetch, and onPaymentParamsFetch must be started by
     * other code.
     */
    private boolean isFromInit = false;

    /**
     * Set on every pause, so any pause followed by a resume, such as switching to the WeChat app
     * and back, exits the payment UI.
     */
    private boolean isMin = false;

    private PaymentUIAction uiAction;

    WeChatNativePayment(BranelinPayInfo info, PaymentUIAction action, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = action;
        this.isFromInit = isFromInit;
        this.listener = listener;

    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // The manager keeps a single callback field, so only the most recently created instance
        // receives WeChat results.
        WeChatPayManager.getInstance().weChatPayCallback = this;
        this.activity = activity;
        uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        if (!isFromInit) {
            onPaymentParamsFetch();
        }
    }
    @Override
    public void onActivityResume(Activity activity) {
        if (isMin) {
            isMin = false;
            uiAction.exit();
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        isMin = true;
    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                LogUtil.d("微信——拉取支付参数成功，发起支付");
                // Looked up in the delegate's cached item map by item id; it is null when the item
                // was never cached.
                BranelinSDKPaymentItemDetails itemDetails = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                paymentId = params.getPaymentId();
                // The id is added to the cached list before paying and stays there until
                // validation succeeds, the server returns domain code 5013, or the user cancels.
                PayUtils.addPaymentInfoToCache("wechat_payment_id_list", new PaymentInfo(paymentId, info.getPayType(), itemDetails));
                transactionId = params.getPrepay_id();//保存微信transaction
                final String code_url = params.getCode_url();
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                // A non-empty code_url selects the QR-code flow. If the item details are missing,
                // a failure is reported and the UI closed.
                if (!TextUtils.isEmpty(code_url)) {
                    if (itemDetails == null) {
                        if (listener != null) {
                            listener.onFail(108, BranelinSDKError.newBuilder(10052).setClientMessage("payment item details not found").setErrorDomain("SDKErrorDomainSDKClient").build(), paymentId);
                        }
                        uiAction.exit();
                        return;
                    }
                    // All three dismiss messages start validation with a null transaction, and
                    // each of them exits here.
                    WechatBarCodePayInfo payInfo = new WechatBarCodePayInfo(activity, itemDetails.getDisplayName(), code_url, itemDetails.getFormattedPrice(), paymentId, itemDetails.getItemID(), params.getCode_expire(), "WECHAT_PAY", new SDKUIDismissListener() {
                        @Override
                        public void onDismiss(String msg) {
                            if ("success".equals(msg)) {//次级支付成功
                                validateWechatPayReceipt(paymentId, null);
                                uiAction.exit();
                            } else if ("failed".equals(msg)) {//次级支付失败
                                validateWechatPayReceipt(paymentId, null);
                                uiAction.exit();
                            } else if ("back".equals(msg)) {//次级返回
                                validateWechatPayReceipt(paymentId, null);
                                uiAction.exit();
                            }
                        }
                    });
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI, payInfo));
                } else {
                    // An empty or null code_url falls through to launching the WeChat app with the
                    // signed prepay fields.
                    buyInventory(params);
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                // Reports code 101 with the current paymentId, which is normally still "" because
                // the fetch never set it.
                if (listener != null) {
                    listener.onFail(101, error, paymentId);
                }
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * 验证微信支付票据
     * @param payId        支付id号
     * @param transaction 事务id号
     */
    private void validateWechatPayReceipt(final String payId, String transaction) {
        LogUtil.d("开始验证" + payId + "  " + transaction);
        // On success: removes payId from the cached list, posts a successful REPORT_PAY_INFO, and
        // calls listener.onSuccess with 104. The success path does not exit the UI itself; callers
        // do that.
        new CmdValidateWeChatReceipt().validateWeChatPayReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {

            @Override
            public void onSuccess() {
                PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", payId);
                BranelinSDKPaymentItemDetails itemDetails = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, new PaymentInfo(payId, info.getPayType(), itemDetails))));
                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap() {{
                    put("itemID", info == null ? "" : info.getItemId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                if (listener != null) {
                    listener.onSuccess(104, payId);
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap() {{
                    put("itemID", info == null ? "" : info.getItemId());
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                // Only a server-domain error with domain code 5013 also removes payId from the
                // cache and posts a failed report (listener code 1). Any other error reports 103
                // and leaves the id in the cached list.
                if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013) {
                    if (listener != null) {
                        listener.onFail(1, error, payId);
                    }
                    PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", payId);
                    BranelinSDKPaymentItemDetails itemDetails = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, new PaymentInfo(payId, info.getPayType(), itemDetails))));
                } else {
                    if (listener != null) {
                        listener.onFail(103, error, payId);
                    }
                }
                // Every validation failure exits the UI, which also covers the QR "failed" and
                // "back" dismissals.
                uiAction.exit();
            }
        }, payId, transaction, null);
    }

    /**
     * 调起微信支付
     *
     * @param params 微信预下单的参数
     */
    private void buyInventory(BranelinSDKPaymentParams params) {
        LogUtil.d(params.toString());
        PayReq request = new PayReq();
        request.appId = params.getAppid();
        // The app id is stored on the manager before registerApp is called, and registerApp reads
        // it from there.
        WeChatPayManager.APP_ID = params.getAppid();
        request.partnerId = params.getPartnerid();
        request.prepayId = params.getPrepay_id();
        request.nonceStr = params.getNoncestr();
        request.timeStamp = params.getTimestamp();
        request.packageValue = params.getPackAge();
        request.sign = params.getSign();
        LogUtil.d("正常调起微信支付");
        IWXAPI wxapi = WXAPIFactory.createWXAPI(activity, null, false);
        // If registration fails, no request is sent: the listener gets code 100 with error 10043,
        // and the payment id stays in the cached list.
        if (!wxapi.registerApp(WeChatPayManager.APP_ID)) {
            if (listener != null) {
                listener.onFail(100, BranelinSDKError.newBuilder(10043).setClientMessage("WeChatPayInitError").setException(new Exception("register app return false")).setErrorDomain("SDKErrorDomainSDKClient").build(), paymentId);
            }
            uiAction.exit();
            return;
        }
        // sendReq only reports whether the request was handed to WeChat. The payment outcome
        // arrives later through the onWeChatPay callbacks.
        boolean isSend = wxapi.sendReq(request);
        LogUtil.d("sendReq:" + isSend);
        // A false result is shown to the user as "WeChat not installed", and the listener gets
        // code 99 with error 10044.
        if (!isSend) {//启动失败，不支持微信支付
            LogUtil.e("客户端启动失败，不支持微信支付");
            ToastUtil.bottom(activity.getString(R.string.wechat_not_installed), activity);
            if (listener != null) {
                listener.onFail(99, BranelinSDKError.newBuilder(10044).setClientMessage("WeChatClientLaunchError").setException(new Exception("sendReq return false")).setErrorDomain("SDKErrorDomainSDKClient").build(), paymentId);
            }
            uiAction.exit();
        }
    }

    @Override
    public void onWeChatPaySuccess() {
        LogUtil.d("微信支付成功，开始检验票据");
        // Validates with both the payment id and the prepay id saved during the fetch; the
        // listener result comes from validation, not from WeChat's own report.
        validateWechatPayReceipt(paymentId, transactionId);
        uiAction.exit();
    }

    @Override
    public void onWeChatPayFailure(String info) {
        LogUtil.e(info);
        // A client-side failure is validated the same way, so if the server confirms the payment,
        // the listener can still receive onSuccess with 104.
        validateWechatPayReceipt(paymentId, transactionId);
        uiAction.exit();
    }

    @Override
    public void onWeChatPayCancel() {
        // Cancel never validates. It drops the id from the cache, reports 105 with error 100001
        // under the client domain, and posts a failed REPORT_PAY_INFO before exiting.
        PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", paymentId);
        if (listener != null) {
            listener.onFail(105, BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build(), paymentId);
        }
        BranelinSDKEvents.logSDKError("WeChatPayUserCancel", new HashMap() {{
            put("sdkOrderID", info.getSdkOrderId());
        }}, null, new BranelinSDKModuleInfo("sdk", "purchase"));
        PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", paymentId);
        BranelinSDKPaymentItemDetails itemDetails = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, new PaymentInfo(paymentId, info.getPayType(), itemDetails))));
        uiAction.exit();
    }




    @Override
    public void onActivityDestroy(Activity activity) {

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
}
