/*
 * Runs one H5 payment for a China pay type (WeChat, Alipay or another web type), driven by the
 * host activity's lifecycle callbacks. On create it fetches payment parameters from the server and
 * caches a PaymentInfo in a list chosen by pay type. It then either posts an event that shows a
 * barcode payment UI or loads the pay page in an invisible full-screen WebView. The WebView
 * follows http(s) redirects itself and hands weixin or alipay scheme URLs to the external app
 * through startActivityForResult. When the app returns, onActivityResult sets flags,
 * onActivityResume schedules a check two seconds later on a main-thread handler, and
 * onActivityPause cancels it. The check confirms the order with the server, reports through the
 * result listener and then closes the UI.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.greenrobot.eventbus.EventBus;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.listener.SDKUIDismissListener;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.bean.ReportPayInfo;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateAliPayReceipt;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.event_bus.WechatBarCodePayInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.wechat.WechatValidateBillListener;
import com.branelin.sdk.utils.PayUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Every outcome goes to the OnPayResultInternalListener as a code (101, 103, 104, 108 or 109) plus
 * the payment id. Most end paths close the UI, either with uiAction.exit() directly or through
 * checkFinishPage.
 */
public class ChnH5Payment implements PaymentAction {
    private static final String TAG = "ChnH5Payment";
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; any other
     * request code only triggers checkFinishPage.
     */
    private static final int REQUEST_WECHAT_PAY = 1;
    private static final int REQUEST_ALI_PAY = 2;
    /**
     * Handler message codes; they share values with the request codes but are only compared
     * against msg.what.
     */
    private static final int CHECK_WECHAT_PAY_RESULT = 1;
    private static final int CHECK_ALI_PAY_RESULT = 2;

    /**
     * Bound to the main looper in onActivityCreate, so scheduled checks run on the UI thread;
     * onActivityPause clears all of its pending messages.
     */
    private Handler mHandler;
    private Activity mActivity;
    /**
     * True between resume and pause; a check message handled while this is false does nothing.
     */
    private boolean isOnResume;
    /**
     * Set once a pay app returns through onActivityResult and never cleared in this class, so
     * every later resume schedules another check.
     */
    private boolean isOnActivityResult;
    /**
     * Chooses which check message onActivityResume posts; false selects the Alipay message.
     */
    private boolean isWechatPay;

    /**
     * Hold the last URI handed to an external app; null tells the check methods that no app was
     * launched, so they only try to close the page.
     */
    private Uri mWechatPayUri;
    private Uri mAliPayUri;
    private BranelinPayInfo info;// 计费点
    private PaymentAction.PaymentUIAction uiAction;
    private boolean isFromInit;
    private BasePayManager.OnPayResultInternalListener listener;
    private WebView mPayWebView;
    private FrameLayout m_layout;
    /**
     * Becomes true once the user was sent to a pay app or the barcode UI was dismissed; until then
     * checkFinishPage leaves the UI open.
     */
    private boolean firstVisitH5PayUrl = false;
    /**
     * Copied from info in the constructor. Exactly WEB_WECHAT_PAY or WEB_ALI_PAY selects the
     * WeChat or Alipay path; any other value selects the generic path.
     */
    private String payType;
    /**
     * Stays empty until the parameters arrive, so a fetch failure reports an empty payment id.
     */
    private String mPaymentId = "";

    ChnH5Payment(BranelinPayInfo info, PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
        payType = info.getPayType();
        LogUtil.d(TAG, "支付类型:" + payType);
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle bundle) {
        mActivity = activity;
        // The cast relies on the window's decor view being a FrameLayout; the pay WebView is later
        // laid over it without touching the host layout.
        m_layout = (FrameLayout) mActivity.getWindow().getDecorView();
        // fetch the payment parameters from the server and start the payment
        onPaymentParamsFetch();

        // Created after the fetch request is started; only the resume and pause callbacks post to
        // it or clear it.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A WEB_WECHAT_PAY order runs the WeChat check; any other pay type that
                    // launched WeChat falls to the generic status query.
                    case CHECK_WECHAT_PAY_RESULT:
                        if (isOnResume) {
                            if ("WEB_WECHAT_PAY".equals(payType)) {
                                checkWechatPayResult();
                            } else {
                                checkOtherPayResult();
                            }
                        }
                        break;
                    case CHECK_ALI_PAY_RESULT:
                        if (isOnResume) {
                            if ("WEB_ALI_PAY".equals(payType)) {
                                checkAliPayResult();
                            } else {
                                checkOtherPayResult();
                            }
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResume(Activity activity) {
        isOnResume = true;

        // Only after a pay app has returned does the check run, 2000 ms after resume; it is
        // dropped if the activity pauses first.
        if (isOnActivityResult) {
            if (isWechatPay) {
                mHandler.sendEmptyMessageDelayed(CHECK_WECHAT_PAY_RESULT, 2000);
            } else {
                mHandler.sendEmptyMessageDelayed(CHECK_ALI_PAY_RESULT, 2000);
            }
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        isOnResume = false;
        // Passing null removes every pending message, so a check scheduled on resume is cancelled
        // if the user leaves again within two seconds.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // The WebView exists only on the non-barcode path, hence the null check.
        if (m_layout != null && mPayWebView != null) {
            m_layout.removeView(mPayWebView);
        }
        uiAction.exit();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // The result code and intent are ignored; a return from either app only arms the check
        // that onActivityResume schedules.
        if (requestCode == REQUEST_WECHAT_PAY) {
            isOnActivityResult = true;
            isWechatPay = true;
        } else if (requestCode == REQUEST_ALI_PAY) {
            isOnActivityResult = true;
            isWechatPay = false;
        } else {
            checkFinishPage();
        }
    }

    @Override
    public void onPaymentParamsFetch() {
        // The callbacks use mActivity, info and payType, so this must run after mActivity is set.
        new CmdPurchaseGetPaymentParams().getPaymentParams(mActivity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams branelinSDKPaymentParams) {
                        LogUtil.d("微信支付宝H5——拉取支付参数成功，发起支付");
                        LogUtil.d(TAG, "支付参数为:" + branelinSDKPaymentParams);
                        mPaymentId = branelinSDKPaymentParams.getPaymentId();
                        // The item comes from the cached item map by item id. It may be null,
                        // which stops the barcode path below but not the WebView path.
                        BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                        // Each validator removes the entry from one fixed list on a final answer,
                        // so an order that never gets one stays cached.
                        if ("WEB_WECHAT_PAY".equals(payType)) {
                            PayUtils.addPaymentInfoToCache("wechat_payment_id_list", new PaymentInfo(mPaymentId, info.getPayType(), item));
                        } else if ("WEB_ALI_PAY".equals(payType)) {
                            PayUtils.addPaymentInfoToCache("ali_payment_id_list", new PaymentInfo(mPaymentId, info.getPayType(), item));
                        } else {
                            PayUtils.addPaymentInfoToCache("other_payment_info_list", new PaymentInfo(mPaymentId, info.getPayType(), item));
                        }

                        LogUtil.d("支付ID为:" + mPaymentId);

                        // The double-brace initialiser builds an anonymous HashMap subclass
                        // holding only the SDK order id for the log event.
                        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {{
                            put("sdkOrderID", info.getSdkOrderId());
                        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                        String code_url = branelinSDKPaymentParams.getCode_url();
                        if (!TextUtils.isEmpty(code_url)) {
                            // Without item details nothing is shown; a failure is reported and the UI closed.
                            if (item == null) {
                                listener.onFail(108, BranelinSDKError.newBuilder(10052)
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .setClientMessage("payment item details not found").build(), mPaymentId);
                                uiAction.exit();
                                return;
                            }
                            // a code url means the payment is shown as a barcode
                            EventBus.getDefault().post(new SDKEventBusMsgInfo(
                                    SubSDKEventBusMsgType.SHOW_WECHAT_BARCODE_PAY_UI, new WechatBarCodePayInfo(
                                    mActivity,
                                    item.getDisplayName(),
                                    code_url,
                                    item.getFormattedPrice(),
                                    mPaymentId,
                                    item.getItemID(),
                                    branelinSDKPaymentParams.getCode_expire(),
                                    payType,
                                    new SDKUIDismissListener() {
                                        @Override
                                        public void onDismiss(String result) {
                                            // Set first, so that checkFinishPage, here and in the
                                            // validator, is able to close the UI.
                                            firstVisitH5PayUrl = true;
                                            // "success" is reported directly with code 104.
                                            // "failed" and "back" both ask the server through the
                                            // WeChat validator, and any other string does nothing.
                                            if ("success".equals(result)) {
                                                listener.onSuccess(104, mPaymentId);
                                                checkFinishPage();
                                            } else if ("failed".equals(result)) {
                                                validateWechatPayReceipt(mPaymentId, null);
                                            } else if ("back".equals(result)) {
                                                validateWechatPayReceipt(mPaymentId, null);
                                            }
                                        }
                                    }))
                            );
                        } else {
                            // The URL is chosen in order: mweb_url, then form if mweb_url is null,
                            // then payUrl if the result is still empty. For example, a null
                            // mweb_url and an empty form give payUrl.
                            String url = branelinSDKPaymentParams.getMweb_url();
                            if (url == null) {
                                url = branelinSDKPaymentParams.getForm();
                            }
                            if (TextUtils.isEmpty(url)) {
                                url = branelinSDKPaymentParams.getPayUrl();
                            }
                            // WeChat and Alipay H5 always go through the WebView. Other types open
                            // an http URL in the WebView and pass anything else straight to
                            // handleOverrideUrlLoading, whose return value is unused here.
                            if (payType.equals("WEB_WECHAT_PAY") || payType.equals("WEB_ALI_PAY")) {
                                buyInventory(url, branelinSDKPaymentParams.getReferer_domain());
                            } else {
                                if (TextUtils.isEmpty(url)) {
                                    url = branelinSDKPaymentParams.getPayUrl();
                                }
                                if (url.startsWith("http")) {
                                    buyInventory(url, branelinSDKPaymentParams.getReferer_domain());
                                } else {
                                    handleOverrideUrlLoading(Uri.parse(url));
                                }
                            }
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // Reports 101 with the fetch error and the still-empty payment id, logs
                        // it, then closes the UI.
                        listener.onFail(101, error, mPaymentId);
                        BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {{
                            put("sdkOrderID", info.getSdkOrderId());
                        }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                        uiAction.exit();
                    }
                }, info.getSdkOrderId(), info.getPayLoad(),
                info.getPrice(), info.getCurrency(), info.getRegion()
        );
    }

    private void buyInventory(final String url, final String referer) {
        // A WebView must be created and used on the UI thread, so the whole setup is posted there.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPayWebView = new WebView(mActivity);
                mPayWebView.getSettings().setJavaScriptEnabled(true);
                mPayWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mPayWebView.setWebChromeClient(new WebChromeClient());
                mPayWebView.getSettings().setSupportZoom(true);
                mPayWebView.getSettings().setBuiltInZoomControls(true);
                LogUtil.d("payUrl:" + url);

                // With a referer the string is fetched as a URL carrying a Referer header.
                if (referer != null) {
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", referer);
                    mPayWebView.loadUrl(url, header);
                } else {
                    // without a referer the content is loaded as HTML
                    mPayWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
                }

                mPayWebView.requestFocus();
                // Fully transparent but sized to the whole window, so the page runs and redirects
                // without being visible.
                mPayWebView.setAlpha(0.0f);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                );
                m_layout.addView(mPayWebView, layoutParams);

                mPayWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        LogUtil.d("shouldOverrideUrlLoading(WebView view, WebResourceRequest request)" + request.getUrl().getHost() + " " + request.getUrl().getScheme());
                        LogUtil.d("shouldOverrideUrlLoading->url:" + request.getUrl().toString());
                        String shouldLoadUrlStr = request.getUrl().toString();
                        // Every http(s) navigation is reissued through loadUrl so it keeps the
                        // same Referer header. Returning true stops the WebView from also loading
                        // it without the header.
                        if (shouldLoadUrlStr.startsWith("http") || shouldLoadUrlStr.startsWith("https")) {
                            loadUrl(shouldLoadUrlStr, referer);
                            return true;
                        } else {
                            // Other schemes go to the app handler, whose return value decides
                            // whether the WebView still tries to load them.
                            return handleOverrideUrlLoading(request.getUrl());
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        LogUtil.d("shouldOverrideUrlLoading(WebView view, String url)" + url);
                        if (url.startsWith("http") || url.startsWith("https")) {
                            loadUrl(url, referer);
                            return true;
                        } else {
                            return handleOverrideUrlLoading(Uri.parse(url));
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        LogUtil.e("onPageFinished");
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        // HTTP errors are only logged and do not end the payment.
                        LogUtil.i("onReceivedHttpError---code:" + errorResponse.getStatusCode() + "---reason:" + errorResponse.getReasonPhrase());
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The load is cancelled, a failure is reported and the UI is closed.
                        LogUtil.e("onReceivedSslError---" + error);
                        handler.cancel();
                        listener.onFail(108, BranelinSDKError.newBuilder(10052)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .setDomainCode(error.getPrimaryError())
                                .setClientMessage("ssl error").build(), mPaymentId);
                        uiAction.exit();
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        LogUtil.e("onReceivedError---" + description);
                        // A load error reports 108 with client error 10052, carrying the WebView
                        // error code as the domain code and its description as the message, then
                        // closes the UI.
                        listener.onFail(108, BranelinSDKError.newBuilder(10052)
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .setDomainCode(errorCode)
                                .setClientMessage(description)
                                .build(), mPaymentId);
                        uiAction.exit();
                    }
                });
            }
        });
    }

    /**
     * Same header rule as the first load, except that without a referer a plain URL load is used
     * rather than loading the string as HTML.
     */
    private void loadUrl(String url, String referer) {
        if (referer != null) {
            Map<String, String> header = new HashMap<>();
            header.put("Referer", referer);
            mPayWebView.loadUrl(url, header);
        } else {
            mPayWebView.loadUrl(url);
        }
    }

    private boolean handleOverrideUrlLoading(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && scheme.equals("weixin")) {
            mWechatPayUri = uri;
            try {
                // Set before launching so that checkFinishPage may close the UI once the app
                // returns.
                firstVisitH5PayUrl = true;
                mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_WECHAT_PAY);
                return true;
            } catch (Exception e) {
                ToastUtil.center("未安装微信", mActivity);
                listener.onFail(108, BranelinSDKError.newBuilder(10052)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .setClientMessage("该手机没有安装微信").build(), mPaymentId);
                uiAction.exit();
                return true;
            }
        } else if (scheme != null && ((scheme.equals("alipays")) || (scheme.equals("alipay")))) {
            mAliPayUri = uri;
            try {
                firstVisitH5PayUrl = true;
                mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_ALI_PAY);
                return true;
            } catch (Exception e) {
                ToastUtil.center("未安装支付宝", mActivity);
                listener.onFail(108, BranelinSDKError.newBuilder(10052)
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .setClientMessage("该手机没有安装支付宝").build(),mPaymentId);
                uiAction.exit();
                return true;
            }
        } else if (scheme == null || scheme.equals("http") || scheme.equals("https")) {
            return false;
        } else {
            // other app schemes are not loaded by the WebView
            return true;
        }
    }

    /**
     * Called from the delayed check. A null URI means WeChat was never launched, so only closing
     * is tried; otherwise the server validates mPaymentId.
     */
    private void checkWechatPayResult() {
        if (mWechatPayUri == null) {
            checkFinishPage();
        } else {
            validateWechatPayReceipt(mPaymentId, null);
        }
    }

    private void checkAliPayResult() {
        if (mAliPayUri == null) {
            checkFinishPage();
        } else {
            validateAliPayReceipt(null, mPaymentId);
        }
    }

    /**
     * Generic types may have launched either app. If neither URI is set only closing is tried;
     * otherwise the server order status is queried.
     */
    private void checkOtherPayResult() {
        if (mAliPayUri == null && mWechatPayUri == null) {
            checkFinishPage();
        } else {
            queryOtherPayStatus(mPaymentId);
        }
    }

    /**
     * Closes the payment page once the pay URL has been visited.
     */
    private void checkFinishPage() {
        // The flag is set only where an app was launched or the barcode UI was dismissed, so an
        // earlier onActivityResult with another request code leaves the UI open.
        if (firstVisitH5PayUrl) {
            uiAction.exit();
        }
    }

    /**
     * data is null in every call shown. On success this reports 104, removes the cache entry and
     * posts REPORT_PAY_INFO with true. On server domain code 5013 it reports 109, removes the
     * entry and posts the report with false. Any other failure reports 103 and leaves the entry
     * cached. Every path ends in checkFinishPage.
     */
    private void validateWechatPayReceipt(final String paymentId, final String data) {
        LogUtil.d("微信开始验证" + paymentId + "  " + data);
        BranelinSDKPaymentManager.getInstance().validateWechatPayReceipt(paymentId, data, info.getItemId(), payType, new WechatValidateBillListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(104, mPaymentId);
                PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", paymentId);
                BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                EventBus.getDefault().post(new SDKEventBusMsgInfo(
                        SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, new PaymentInfo(paymentId, info.getPayType(), item))));
                checkFinishPage();
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013) {
                    if (listener != null) listener.onFail(109, error, paymentId);
                    PayUtils.removePaymentInfoFromCache("wechat_payment_id_list", paymentId);
                    BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(
                            SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, new PaymentInfo(paymentId, info.getPayType(), item))));
                } else if (listener != null) {
                    listener.onFail(103, error, paymentId);
                }
                checkFinishPage();
            }
        });
    }

    /**
     * Follows the same outcome rules as the WeChat validator, but against the
     * other_payment_info_list cache.
     */
    private void queryOtherPayStatus(final String paymentId) {
        BranelinSDKPaymentManager.getInstance().checkOrderStatus(paymentId, new BranelinSDKPaymentManager.OnCheckOrderStatusListener() {
            @Override
            public void onSuccess() {
                listener.onSuccess(104, mPaymentId);
                PayUtils.removePaymentInfoFromCache("other_payment_info_list", paymentId);
                BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                EventBus.getDefault().post(new SDKEventBusMsgInfo(
                        SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, new PaymentInfo(paymentId, info.getPayType(), item))));
                checkFinishPage();
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013) {
                    if (listener != null) {
                        // The core error is rebuilt as an SDK error with code -1, always tagged
                        // with the server domain and keeping its domain code and message.
                        listener.onFail(109, BranelinSDKError.newBuilder(-1)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainCode(error.getDomainCode())
                                .setDomainMessage(error.getDomainMessage())
                                .build(), paymentId);
                    }
                    PayUtils.removePaymentInfoFromCache("other_payment_info_list", paymentId);
                    BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(
                            SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, new PaymentInfo(paymentId, info.getPayType(), item))));
                } else if (listener != null) {
                    listener.onFail(103, BranelinSDKError.newBuilder(-1)
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainCode(error.getDomainCode())
                                .setDomainMessage(error.getDomainMessage())
                                .build(), paymentId);
                }
                checkFinishPage();
            }
        });
    }

    /**
     * Takes data before paymentId, the reverse of the WeChat validator; the command receives the
     * listener first and then data, paymentId and payType.
     */
    private void validateAliPayReceipt(String data, final String paymentId) {
        LogUtil.d("支付宝开始验证" + data + "  " + paymentId);
        new CmdValidateAliPayReceipt().validateAliPayReceipt(new CmdValidateAliPayReceipt.ValidateAliPayReceiptListener() {

            @Override
            public void onSuccess() {
                // On success the cache removal, pay report and log come before the listener's 104;
                // in the WeChat path the listener is called first.
                PayUtils.removePaymentInfoFromCache("ali_payment_id_list", paymentId);
                BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                EventBus.getDefault().post(new SDKEventBusMsgInfo(
                        SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(true, new PaymentInfo(paymentId, info.getPayType(), item))));
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                listener.onSuccess(104, mPaymentId);
                checkFinishPage();
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // The failure is logged with the item id before its outcome, which follows the
                // same 5013 rule as the other validators.
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + error.toString());
                if ("SDKErrorDomainSDKServer".equals(error.getErrorDomain()) && error.getDomainCode() == 5013) {
                    if (listener != null) {
                        listener.onFail(109, error, paymentId);
                    }
                    PayUtils.removePaymentInfoFromCache("ali_payment_id_list", paymentId);
                    BranelinSDKPaymentItemDetails item = SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get(info.getItemId());
                    EventBus.getDefault().post(new SDKEventBusMsgInfo(
                            SubSDKEventBusMsgType.REPORT_PAY_INFO, new ReportPayInfo(false, new PaymentInfo(paymentId, info.getPayType(), item))));
                } else if (listener != null) {
                    listener.onFail(103, error, paymentId);
                }
                checkFinishPage();
            }
        }, data, paymentId, payType);
    }
}
