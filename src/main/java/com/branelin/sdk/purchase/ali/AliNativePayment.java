/*
 * Runs one Alipay purchase. It fetches order parameters from the server, runs the Alipay payment
 * on a background thread and posts the raw result to the main thread. A paid result then has its
 * trade number validated by the server. The payment id from the fetch is kept in mPaymentId and
 * cached under "ali_payment_id_list", and later steps share it. Every outcome goes to the internal
 * listener as a numeric code plus payment id, and the screen is closed through uiAction.exit().
 * onActivityCreate must run first, because it supplies the activity that both the fetch and
 * PayTask use.
 */
package com.branelin.sdk.purchase.ali;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import org.greenrobot.eventbus.EventBus;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.utils.PayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliNativePayment implements PaymentAction {

    /**
     * Order data whose sdk order id, item id, pay type, price, currency, region and payload feed
     * the fetch, the logs and the pay reports.
     */
    private BranelinPayInfo info;
    /**
     * When true, onActivityCreate does not start the fetch, so onPaymentParamsFetch has to be
     * called from elsewhere.
     */
    private boolean isFromInit;
    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener; //支付回调接口
    private String uid;
    private Activity activity;
    /**
     * Stays empty until the fetch succeeds, so a fetch failure reports an empty payment id.
     */
    private String mPaymentId = "";
    /**
     * Marks a message as an Alipay result for mHandler; other values fall through to the default
     * branch.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Only stores its arguments; no work starts until onActivityCreate.
     */
    AliNativePayment(BranelinPayInfo info,
                     PaymentAction.PaymentUIAction uiAction,
                     boolean isFromInit,
                     BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // getUid is called directly on the current token, so an access token must exist when the
        // screen is created.
        uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        if(!isFromInit) {
            onPaymentParamsFetch();
        }
    }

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

    @Override
    public void onPaymentParamsFetch() {
        // The values after the listener are passed in this order: sdk order id, payload, price,
        // currency, region.
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                     @Override
                     public void onSucceed(BranelinSDKPaymentParams params) {
                         mPaymentId = params.getPaymentId();
                         BranelinSDKPaymentItemDetails item = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                         // The payment is cached with its item details before paying, and only the
                         // validation callbacks remove it.
                         PayUtils.addPaymentInfoToCache("ali_payment_id_list", new PaymentInfo(mPaymentId,info.getPayType(),item));
                         // The server's order string is handed unchanged to Alipay.
                         buyInventory(params.getOrderInfo());
                         BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>() {{
                             put("sdkOrderID", info.getSdkOrderId());
                         }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                     }

                     @Override
                     public void onFail(BranelinSDKError error) {
                         if (listener != null) {
                             // Code 101 marks a failed parameter fetch; the screen then closes
                             // without paying.
                             listener.onFail(101, error, mPaymentId);
                         }
                         BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>() {{
                             put("sdkOrderID", info.getSdkOrderId());
                         }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                         if (uiAction != null) {
                             uiAction.exit();
                         }
                     }
                 }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion()
         );
     }

    private void buyInventory(final String orderInfo) {
        // payV2 blocks until the user finishes in Alipay, so it runs off the main thread; its
        // second argument asks the Alipay SDK to show its loading indicator.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.d("发起支付宝支付");
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                // The result map travels to the main thread as msg.obj with what set to
                // SDK_PAY_FLAG.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        ThreadUtil.runInBackground(payRunnable);
    }

    /**
     * Bound to the main looper, so listener callbacks and exit() always run on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> rawResult = (Map<String, String>) msg.obj;
                    // A null result closes the screen without any listener callback.
                    if (rawResult == null) {
                        uiAction.exit();
                        return;
                    }
                    LogUtil.d("ali pay result:" + rawResult);
                    String result = rawResult.get("result");
                    String resultStatus = rawResult.get("resultStatus");
                    BranelinSDKEvents.logSDKInfo("AliPayPurchaseFinished", new HashMap<String, String>() {{
                        put("sdkOrderID", info.getSdkOrderId());
                        put("payResult", rawResult.toString());
                    }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                    // "9000" is the status treated as paid. For example, a result of
                    // {"alipay_trade_app_pay_response":{"trade_no":"T1"}} yields purchaseData
                    // "T1", which is sent for validation.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONObject appPayResponse = (JSONObject) jsonObject.get("alipay_trade_app_pay_response");
                            String purchaseData = appPayResponse.getString("trade_no");
                            LogUtil.d("支付宝订单号：" + purchaseData);
                            /**
                             * 对结果进行验证
                             */
                            validateAliPayReceipt(purchaseData, mPaymentId);
                        } catch (JSONException e) {
                            // A parse failure is only logged, with no listener call, and the
                            // screen still closes below.
                            LogUtil.e(e);
                        }
                        LogUtil.d("支付宝支付结束");
                    } else if (TextUtils.equals(resultStatus, "6001")) {
                        listener.onFail(105,
                                BranelinSDKError.newBuilder(100001)
                                        .setClientMessage("Operate Canceled")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build(), mPaymentId);
                    } else {
                        LogUtil.e("支付宝支付失败：" + resultStatus + "  " + resultStatus);
                        // Any other status gives code 102 with no error object.
                        listener.onFail(102, null, mPaymentId);
                    }
                    // Runs for every status, including the paid one before validation answers.
                    // Validation callbacks still reach the listener because this object holds its
                    // own reference.
                    uiAction.exit();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Asks the server to confirm the Alipay trade number for this payment id. Success clears the
     * cached entry, posts a positive REPORT_PAY_INFO and reports code 104.
     */
    private void validateAliPayReceipt(String orderId, final String paymentId) {
        LogUtil.d("开始验证" + orderId +"  "+paymentId);
        new CmdValidateAliPayReceipt().validateAliPayReceipt(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {
                    @Override
                    public void onSuccess() {
                        PayUtils.removePaymentInfoFromCache("ali_payment_id_list",mPaymentId);
                        BranelinSDKPaymentItemDetails item = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                        // The report carries true plus the payment id, pay type and cached item
                        // details.
                        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true,new PaymentInfo(paymentId, info.getPayType(),item))));
                        BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, String>() {{
                            put("itemID", info != null ? info.getItemId() : "");
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        LogUtil.d("回调onValidateAliPayReceiptSuccess");
                        listener.onSuccess(104, paymentId);

                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, String>() {{
                            put("itemID", info != null ? info.getItemId() : "");
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        LogUtil.e("验证失败：" + error.toString());
                        // A server-domain error with code 5013 is treated as final. It reports
                        // code 1, drops the cached entry and posts a negative report.
                        if("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013){
                            if (listener != null){
                                listener.onFail(1,error,paymentId);
                            }
                            PayUtils.removePaymentInfoFromCache("ali_payment_id_list",paymentId);
                            BranelinSDKPaymentItemDetails item = (BranelinSDKPaymentItemDetails) SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false,new PaymentInfo(paymentId, info.getPayType(),item))));
                        }else{
                            if(listener != null){
                                listener.onFail(103, error, paymentId);
                            }
                        }

                        // Called on both failure branches. On success only the listener is
                        // notified.
                        uiAction.exit();
                    }
                }, orderId,
                paymentId,null);
    }
}
