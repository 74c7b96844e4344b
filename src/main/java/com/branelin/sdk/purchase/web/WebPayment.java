/*
 * Fetches web payment parameters as soon as the host activity is created, then opens the returned
 * pay URL in the in-app WebViewActivity or in an external handler. The listener reports success
 * once the page is launched, not when payment completes. It reports failure when the fetch fails,
 * the URL is blank or nothing can open it. Every outcome ends with uiAction.exit, and the opened
 * page then runs on its own.
 */
package com.branelin.sdk.purchase.web;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;

public class WebPayment implements PaymentAction {
    private final BranelinPayInfo info;
    private final PaymentAction.PaymentUIAction uiAction;
    private final BasePayManager.OnPayResultInternalListener listener;

    private Activity activity;
    /**
     * Null until a fetch succeeds, so fetch failures report a null payment ID.
     */
    private String mPaymentId;

    public WebPayment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // Nothing else triggers the fetch, so creating the activity starts the whole flow.
        onPaymentParamsFetch();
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
        // Releases the Activity so this object no longer holds a destroyed one.
        this.activity = null;
    }

    /**
     * 拉取支付参数
     */
    @Override
    public void onPaymentParamsFetch() {
        // Unlike the vivo path, this uses the constructor without a channel and also sends the web
        // view mode to the server.
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams par) {
                        LogUtil.d("xsolla——拉取支付参数成功，发起支付");
                        mPaymentId = par.getPaymentId();
                        String uri = par.getPayUrl();
                        String payType = info.getPayType();
                        if (activity == null) {
                            // The host activity is gone, so nothing can open the page.
                            listener.onFail(108,
                                    BranelinSDKError.newBuilder(10052)
                                            .setClientMessage("can not load xsolla page")
                                            .build(),
                                    par.getPaymentId());
                        } else if (!StringUtil.isBlank(uri)) {
                            // "1" selects the in-app WebViewActivity; any other value, including
                            // null, takes the external branch.
                            if ("1".equals(info.getWebViewMode())) {
                                // 内置浏览器
                                WebViewActivity.startActivity(activity, uri);
                                // Code 107 is sent as soon as the page is started, without waiting
                                // for the page's outcome.
                                listener.onSuccess(107, par.getPaymentId());
                            } else {
                                // 外置浏览器
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(uri));
                                // For the CATAPPULT_PAY type with the wallet app installed,
                                // pinning its package means only that app can handle the URL.
                                if ("CATAPPULT_PAY".equals(payType) && isAppCoinsWalletInstalled(activity)) {
                                    intent.setPackage("com.appcoins.wallet");
                                }
                                // Checking for a handler first avoids the
                                // ActivityNotFoundException that startActivity throws when none
                                // exists, and code 108 is reported instead.
                                if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
                                    activity.startActivity(intent);
                                    listener.onSuccess(107, par.getPaymentId());
                                } else {
                                    listener.onFail(108,
                                            BranelinSDKError.newBuilder(10052)
                                                    .setClientMessage("can not load xsolla page")
                                                    .build(),
                                            par.getPaymentId());
                                }
                            }
                        } else {
                            // A blank URL is reported with the server's payment ID, because the
                            // fetch itself succeeded.
                            listener.onFail(101,
                                    BranelinSDKError.newBuilder(10030)
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .setClientMessage("xsolla pay url is null")
                                            .build(),
                                    par.getPaymentId());
                        }
                        // 无论启动哪个浏览器，都关闭webPayActivity
                        uiAction.exit();

                        // Logged after exit in every branch; it reads only info, not the activity.
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {{
                            put("sdkOrderID", info.getSdkOrderId());
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        listener.onFail(101, error, mPaymentId);
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {{
                            put("sdkOrderID", info.getSdkOrderId());
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        uiAction.exit();
                    }
                }
                , info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion(), info.getWebViewMode());
    }

    /**
     * Returns true only when some activity resolves a bare ACTION_VIEW intent and the package
     * lookup for the wallet succeeds. The lookup throws when the package is absent, and that
     * exception becomes false.
     */
    private static boolean isAppCoinsWalletInstalled(Activity activity) {
        PackageManager packageManager = activity.getApplicationContext().getPackageManager();
        if (new Intent(Intent.ACTION_VIEW).resolveActivity(packageManager) != null) {
            try {
                packageManager.getPackageInfo("com.appcoins.wallet", PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
