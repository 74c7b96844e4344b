/*
 * Runs a vivo in-app purchase and also recovers receipts whose server validation failed earlier.
 * The host activity calls onActivityCreate. In init mode it only re-validates a receipt saved in
 * preferences. Otherwise it also fetches payment parameters, passes them to VivoUnionSDK.pay and
 * sends the returned vivo order number to the server for validation. Results go to the internal
 * listener with numeric codes, and every path ends by asking the UI action to exit.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateVivoPayReceipt;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.HashMap;

public class VivoNativePayment implements PaymentAction {
    /**
     * Preferences key for at most one pending receipt, stored as "<vivo order number> <payment
     * id>". It is written when validation fails and removed when it succeeds, and a newer failure
     * overwrites the older value.
     */
    public static final String VIVO_PAY_VALIDATE_KEY = "vivo_pay_validate_key";
    private BranelinPayInfo info;
    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener listener;
    private Activity activity;
    /**
     * True for the startup receipt check, where no purchase is made and the activity exits once
     * any saved receipt is handled.
     */
    private boolean isFromInit;
    /**
     * Stays empty until the parameter fetch succeeds; this is the ID reported on fetch, pay and
     * validation failures.
     */
    private String mPaymentId = "";

    public VivoNativePayment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction
            , boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        String lastVivoReceipt = PreferencesUtil.getString(activity, VIVO_PAY_VALIDATE_KEY);
        if (isFromInit) {
            // 初始化的时候，检查是否有上次的VIVO票据，若有需要先行校验
            if (!StringUtil.isBlank(lastVivoReceipt)) {
                // Splits on the single space written by validateVivoPayReceipt's failure path, so
                // "T1 P2" gives order number "T1" and payment ID "P2".
                String[] receiptArr = lastVivoReceipt.split(" ");
                LogUtil.d("初始化，校验先前的VIVO票据——order_number:" + receiptArr[0] + " paymentId:" + receiptArr[1]);
                validateVivoPayReceipt(receiptArr[0], receiptArr[1]);
            } else {
                // With nothing to recover, the startup check ends at once without any network
                // call.
                uiAction.exit();
            }
        } else {
            //支付过程中，先校验VIVO票据
            if (!StringUtil.isBlank(lastVivoReceipt)) {
                String[] receiptArr = lastVivoReceipt.split(" ");
                LogUtil.d("支付中，校验先前的VIVO票据——order_number:" + receiptArr[0] + " paymentId:" + receiptArr[1]);
                // This validation runs alongside the new purchase started below, and its result
                // reaches the same listener separately from the new order.
                validateVivoPayReceipt(receiptArr[0], receiptArr[1]);
            }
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
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }

    /**
     * 拉取支付参数
     */
    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams("VIVO").getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paramInfo) {
                mPaymentId = paramInfo.getPaymentId();
                // The cast assumes that the fetch made for the "VIVO" channel yields
                // VivoPaymentParams.
                buyInventory((VivoPaymentParams) paramInfo);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (listener != null) {
                    // mPaymentId is still empty here, because only a successful fetch sets it.
                    listener.onFail(101, error, mPaymentId);
                }
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * 拉起vivo支付
     */
    private void buyInventory(final VivoPaymentParams paymentParams) {
        final VivoPayInfo.Builder builder = new VivoPayInfo.Builder();
        // The price comes from the caller's pay info, while the description, signature key and
        // transaction number come from the server's parameters. The user ID is the openId held in
        // VivoPayManager.
        builder.setProductName(SDKPurchaseDelegate.getInstance().getItemDisplayName(info.getItemId()))
                .setProductDes(paymentParams.getProductDes())//商品描述
                .setProductPrice(info.getPrice())//商品价格
                .setVivoSignature(paymentParams.getAccessKey())  //vivo平台分配的accessKey
                .setAppId(SubSDKConfigManager.getInstance().getStringConfig("vivo_appid", activity))//vivo团队分配的appId
                .setTransNo(paymentParams.getTransNo())  //商户传给vivo的交易流水号
                .setUid(VivoPayManager.openId);  //vivo账号openId

        Log.e("testA", paymentParams.toString() + "  " + VivoPayManager.openId + "  " + SubSDKConfigManager.getInstance().getStringConfig("vivo_appid", activity));
        VivoUnionSDK.login(activity);
        VivoUnionSDK.pay(activity, builder.build(), new VivoPayCallback() {
            @Override
            public void onVivoPayResult(String transactionId, boolean isSuccess, String msg) {
                //transactionId为vivo平台的订单号
                if (isSuccess) {
                    // The payment ID comes from the same fetched parameters that set mPaymentId,
                    // so both name the same payment.
                    validateVivoPayReceipt(transactionId, paymentParams.getPaymentId());
                } else {
                    if (listener != null) {
                        listener.onFail(102
                                , null
                                , mPaymentId);
                    }
                }
                // Exits whether payment succeeded or failed. The validation started above still
                // reports afterwards, because its callbacks use this object's own listener field.
                uiAction.exit();
            }
        });

    }

    /**
     * 校验vivo票据
     */
    private void validateVivoPayReceipt(final String transactionId, final String paymentId) {
        LogUtil.d("开始验证" + transactionId + "  " + paymentId);
        CmdValidateVivoPayReceipt task = new CmdValidateVivoPayReceipt();
        task.validateVivoPayReceipt(new CmdValidateVivoPayReceipt.ValidateVivoPayReceiptListener() {
            @Override
            public void onSuccess() {
                // Removing the key first means a validated receipt is never retried on a later
                // start.
                PreferencesUtil.removeKey(activity, VIVO_PAY_VALIDATE_KEY);
                BranelinSDKEvents.logSDKInfo("SDK_validateVivoPayReceiptSuccess", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateVivoPayReceiptSuccess");
                if (listener != null) {
                    // Reports the payment ID that was validated; on the startup path this is the
                    // one read from preferences.
                    listener.onSuccess(104, paymentId);
                }
                // During a purchase the pay callback has already exited, so only the startup path
                // closes here.
                if (isFromInit) {
                    uiAction.exit();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateVivoPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                if (listener != null) {
                    // Reports mPaymentId rather than the paymentId argument, and on the startup
                    // path mPaymentId is still empty.
                    listener.onFail(103, error, mPaymentId);
                }
                // Saved in the single-space format that onActivityCreate splits, so the next start
                // re-validates this receipt.
                PreferencesUtil.putString(activity, VIVO_PAY_VALIDATE_KEY, transactionId + " " + paymentId);
                uiAction.exit();
            }
        }, paymentId, transactionId);
    }
}
