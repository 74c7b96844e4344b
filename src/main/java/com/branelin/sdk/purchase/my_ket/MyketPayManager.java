/*
 * Runs in-app payments through the Myket billing helper as one shared instance. paymentInit sets
 * up the IabHelper once on the main thread and, once connected, checks the store inventory for
 * purchases that were never consumed. startPay asks the SDK server for payment parameters and
 * launches the store purchase flow. It then sends the returned purchase to server receipt
 * validation on a background thread, and consumes it on the main thread once the server accepts
 * it. A per-user boolean in preferences marks a payment that was started but not settled, so the
 * next startPay first revalidates leftover purchases before buying again.
 */
package com.branelin.sdk.purchase.my_ket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.IPublic;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateMyketPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.my_ket.util.IabHelper;
import com.branelin.sdk.purchase.my_ket.util.IabResult;
import com.branelin.sdk.purchase.my_ket.util.Inventory;
import com.branelin.sdk.purchase.my_ket.util.Purchase;

import java.util.List;

import org.json.JSONObject;

public class MyketPayManager extends BasePayManager {

    private static final String TAG = "MyketPayManager";

    /**
     * Built eagerly, and the constructor is private, so getInstance is the only way in and every
     * caller shares the helper, the flags and the payment id below.
     */
    private static final MyketPayManager sInstance = new MyketPayManager();

    /**
     * Created on the first paymentInit with the application context and the configured public key.
     * Every helper call in this class is made on the main thread, and callers that find it null
     * either report an error or silently do nothing.
     */
    private IabHelper mHelper;

    /**
     * Set before setup completes and never reset, so a second paymentInit, even after a failed
     * setup, does not start setup again.
     */
    private volatile boolean isInit;

    /**
     * True only after the setup callback reported success; startPay refuses to buy while it is
     * false.
     */
    private volatile boolean isConnect;

    private BranelinSDKPaymentInfo mSDKPaymentInfo;

    /**
     * Payment id of the latest order created by realStartPay. It starts empty and is reported by
     * later validation and consume callbacks, including those for leftover purchases from earlier
     * payments.
     */
    private String mPaymentId = "";

    private MyketPayManager(){}

    @Override
    public void paymentInit(final Context context, final OnPayResultInternalListener onPayResultListener) {
        // Setup and the repeat-call check both run on the main thread, so isInit is read and
        // written there in order.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // On a repeat call setup is not redone. If already connected, only the
                // leftover-purchase check runs again with the new listener; while setup is still
                // pending the call returns without reporting anything.
                if (isInit) {
                    if (isConnect) {
                        checkUnCompleteOrder(onPayResultListener);
                    }
                    return;
                }
                isInit = true;
                SDKConfigManager configManager = SDKConfigManager.getInstance();
                // The billing public key comes from SDK configuration under myket_public_key, and
                // the helper gets the application context rather than the passed context.
                String publicKey = configManager.getStringConfig("myket_public_key", AppUtils.getApp());
                if (mHelper == null) {
                    mHelper = new IabHelper(AppUtils.getApp(), publicKey);
                    // Helper debug logging follows whether the host app is a debuggable build.
                    mHelper.enableDebugLogging(AppUtils.isDebugApp(AppUtils.getApp()));
                }
                LogUtil.d(TAG, "myket服务开始初始化");
                mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    @Override
                    public void onIabSetupFinished(IabResult result) {
                        // On failure isConnect stays false and the listener is never called, so
                        // the caller gets no init result.
                        if (!result.isSuccess()) {
                            LogUtil.e(TAG, "myket服务连接失败");
                            isConnect = false;
                            return;
                        }
                        if (mHelper == null) {
                            return;
                        }
                        LogUtil.d(TAG, "myket服务连接成功");
                        // Leftover purchases are checked as soon as the connection is up, so a
                        // purchase paid in an earlier session is validated and consumed.
                        isConnect = true;

                        // 查询是否有未完成的订单，有则进行验单
                        checkUnCompleteOrder(onPayResultListener);

                    }
                });
            }
        });
    }

    /**
     * 查询是否有未完成的订单
     */
    private void checkUnCompleteOrder(final OnPayResultInternalListener onPayResultInternalListener) {
        // Each leftover purchase is validated on its own. The listener can therefore get a success
        // or failure once per purchase, plus each purchase's consume result.
        queryUnConsumeOrder(new OnQueryUnFinishOrderListener() {
            @Override
            public void onFinish(List<Purchase> purchases) {
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        //如果有未消耗东西则验单
                        validatePay(purchase, onPayResultInternalListener);
                    }
                } else {
                    /*防止出现其他原因，导致没有验证成功，补充如下逻辑：如果没有未处理订单，则直接返回成功状态。 */
                    PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                    // An empty or null inventory means nothing is left to settle, so this user's
                    // pending flag is cleared before flowType 106 is reported with an empty
                    // payment id.
                    if (onPayResultInternalListener != null) {
                        onPayResultInternalListener.onSuccess(106, "");
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                if (onPayResultInternalListener != null) {

                    // Inventory errors use the helper's response code as both error code and
                    // domain code, and its message as both texts; the pending flag is left
                    // unchanged.
                    BranelinSDKError branelinError = new BranelinSDKError.Builder(errorCode)
                            .setErrorDomain("SDKErrorDomainSDKClient")
                            .setDomainCode(errorCode)
                            .setDomainMessage(errorMsg)
                            .setClientMessage(errorMsg)
                            .build();

                    onPayResultInternalListener.onFail(1,
                            branelinError, "");
                }
            }
        });

    }

    /**
     * 查询未处理订单
     * @param listener
     */
    private void queryUnConsumeOrder(final OnQueryUnFinishOrderListener listener) {
        // The listener is called only from the helper's callback; without a helper the runnable
        // returns and the listener never hears back.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mHelper == null) {
                    return;
                }
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        if (result.isFailure()) {
                            if (listener != null) {
                                listener.onFailed(result.getResponse(), result.getMessage());
                            }
                        } else {
                            // Every owned purchase in the inventory is treated as unconsumed,
                            // because purchases here are consumed right after validation succeeds.
                            List<Purchase> mPurchases = inv.getAllPurchases();
                            if (listener != null) {
                                listener.onFinish(mPurchases);
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Callback for queryUnConsumeOrder. onFinish gets the purchase list, which may be empty, and
     * onFailed gets the helper's response code and message.
     */
    public interface OnQueryUnFinishOrderListener extends IPublic{

        void onFinish(List<Purchase> purchases);

        void onFailed(int errorCode, String errorMsg);

    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo paymentInfo) {
        this.mSDKPaymentInfo = paymentInfo;
    }

    @Override
    public void startPay(final Context context, final BranelinPayInfo info, final boolean isNew, final OnPayResultInternalListener onPayResultListener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The guards run in order: no helper means paymentInit never ran, and no
                // connection means setup failed or has not finished. Both report flowType 1 with
                // the current mPaymentId.
                if (mHelper == null) {
                    if (onPayResultListener != null) {
                        BranelinSDKError sdkError = BranelinSDKError
                                .newBuilder(-1)
                                .setClientMessage("Myket pay not init")
                                .setErrorDomain("SDKErrorDomainSDKClient").build();
                        onPayResultListener.onFail(1, sdkError, mPaymentId);
                    }
                    return;
                }

                if (!isConnect) {
                    if (onPayResultListener != null) {
                        BranelinSDKError sdkError = BranelinSDKError
                                .newBuilder(-1)
                                .setClientMessage("Myket service no connected")
                                .setErrorDomain("SDKErrorDomainSDKClient").build();
                        onPayResultListener.onFail(1, sdkError, mPaymentId);
                    }
                    return;
                }

                // The flag is still true when an earlier payment was started but never consumed
                // nor rejected with 5013. Those purchases are revalidated first, and the new
                // payment starts only when that check reports success.
                boolean hasUnCompleteOrderForValidate = PreferencesUtil.getBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                if (hasUnCompleteOrderForValidate) { // 有订单需要验单
                    LogUtil.d(TAG, "检测是否有未完成订单");
                    checkUnCompleteOrder(new OnPayResultInternalListener() {
                        @Override
                        public void onSuccess(int flowType, String paymentId) {
                            LogUtil.d(TAG, "实际发起支付1");
                            realStartPay(context, info, isNew, onPayResultListener);
                        }

                        @Override
                        public void onFail(int flowType, BranelinSDKError sdkError, String paymentId) {
                            // A failure in the leftover check is passed through unchanged and no
                            // new payment is started.
                            if (onPayResultListener != null) {
                                onPayResultListener.onFail(flowType, sdkError, paymentId);
                            }
                        }
                    });
                } else {
                    LogUtil.d(TAG, "实际发起支付2");
                    realStartPay(context, info, isNew, onPayResultListener);
                }
            }
        });
    }

    /**
     * The context must be an Activity, because it is cast both for the parameter request and for
     * the purchase flow.
     */
    private void realStartPay(final Context context, final BranelinPayInfo info, final boolean isNew, final OnPayResultInternalListener onPayResultListener) {
        // The payment is marked pending before any server or store call. An interruption anywhere
        // after this point therefore leads to a leftover check on the next startPay.
        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), true);
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(final BranelinSDKPaymentParams paymentParams) {
                // Saved to the shared field so the validation and consume callbacks for this
                // purchase can report it.
                mPaymentId = paymentParams.getPaymentId();
                LogUtil.d(TAG, "当前paymentId为:" + mPaymentId);

                final JSONObject paramObject = paymentParams.getParams();
                // The purchase flow is posted to the main thread, matching every other helper call
                // in this class.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mHelper != null) {
                            // The sku and developer payload come from the server params, and
                            // optString gives an empty string when a key is missing. 10099 is
                            // passed as the request code, and results reach the helper only
                            // through onActivityResult below.
                            mHelper.launchPurchaseFlow((Activity) context, paramObject.optString("sku"), 10099,
                                    new IabHelper.OnIabPurchaseFinishedListener() {
                                        @Override
                                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                                            // A failed purchase reports flowType 1 with the id
                                            // from these params and leaves the pending flag set.
                                            if (result.isFailure()) {
                                                LogUtil.e(TAG, "支付失败:" + result.getMessage());
                                                if (onPayResultListener != null) {
                                                    BranelinSDKError sdkError = BranelinSDKError
                                                            .newBuilder(-1)
                                                            .setClientMessage("pay failed:" + result.getMessage())
                                                            .setErrorDomain("SDKErrorDomainSDKClient").build();
                                                    onPayResultListener.onFail(1, sdkError, paymentParams.getPaymentId());
                                                }
                                            } else {

                                                LogUtil.d(TAG, "myket支付成功");
                                                // Here info is the Purchase from this callback,
                                                // shadowing the outer BranelinPayInfo, so the store
                                                // purchase itself is what gets validated.
                                                validatePay(info, onPayResultListener);

                                            }
                                        }
                                    }, paramObject.optString("developer_payload"));
                        }
                    }
                });

            }

            @Override
            public void onFail(BranelinSDKError sdkError) {
                if (onPayResultListener != null) {
                    // If fetching the payment params fails, flowType 101 is reported with whatever
                    // mPaymentId holds, possibly an earlier id. The flag set above stays true, so
                    // the next startPay runs the leftover check first.
                    onPayResultListener.onFail(101, sdkError, mPaymentId);
                }
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());

    }

    /**
     * Must be called from the host Activity's result callback so the helper sees the purchase
     * result; without a helper the result is dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mHelper == null) {
            return;
        }
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Called only after the server accepted the receipt. A failed consume reports flowType 2 with
     * an empty id and leaves the pending flag set, so the purchase shows up again in the next
     * inventory check.
     */
    private void consume(final Purchase purchase, final OnPayResultInternalListener listener) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (mHelper == null) {
                    return;
                }
                mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        if (result.isFailure()) {
                            LogUtil.e(TAG,  "Myket支付消耗失败");

                            if (listener != null) {
                                BranelinSDKError sdkError = BranelinSDKError
                                        .newBuilder(-1)
                                        .setClientMessage("myket pay consume failed:" + result.getMessage())
                                        .setErrorDomain("SDKErrorDomainSDKClient").build();

                                listener.onFail(2, sdkError, "");
                            }
                        } else {
                            LogUtil.d(TAG, "Myket支付消耗成功");
                            // During a normal purchase, only a successful consume clears the
                            // pending flag.
                            PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                            if (listener != null) {
                                listener.onSuccess(106, mPaymentId);
                            }
                        }
                    }
                });
            }
        });
    }


    private void validatePay(final Purchase purchase, final OnPayResultInternalListener onPayResultInternalListener) {
        // validateMyketPay returns its result directly, so it runs on a background thread. The
        // success and failure callbacks below are also made on that thread; only the consume
        // result comes from the main thread.
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                CmdValidateMyketPayReceipt myketPayReceipt = new CmdValidateMyketPayReceipt();
                String purchaseToken = purchase.getToken();
                String productId = purchase.getSku();
                final ValidatePayResult validatePayResult = myketPayReceipt.validateMyketPay(purchaseToken, productId);
                // On success the listener gets flowType 110 and then 104, both with mPaymentId,
                // before the consume is posted to the main thread.
                if (validatePayResult.isSuccess()) {
                    LogUtil.d(TAG, "myket验单成功");
                    if (onPayResultInternalListener != null) {
                        onPayResultInternalListener.onSuccess(110, mPaymentId);
                        onPayResultInternalListener.onSuccess(104, mPaymentId);
                    }
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            consume(purchase, onPayResultInternalListener);
                        }
                    });
                } else {
                    LogUtil.d(TAG, "myket验单失败: errorCode = " + validatePayResult.getErrorCode() + " errorMsg = " + validatePayResult.getErrorMsg());
                    // Server code 5013 clears the pending flag and reports flowType 1, so the next
                    // startPay does not revalidate first. Any other code keeps the flag and
                    // reports 103. In both cases the purchase stays unconsumed.
                    if (validatePayResult.getErrorCode() == 5013) {
                        PreferencesUtil.putBoolean(AppUtils.getApp(), getValidatePayKey(), false);
                        if (onPayResultInternalListener != null) {
                            BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(-1)
                                    .setErrorDomain("BranelinErrorDomainServer")
                                    .setDomainCode(validatePayResult.getErrorCode())
                                    .setDomainMessage("validate myket pay failed")
                                    .build();
                            onPayResultInternalListener.onFail(1,
                                    branelinSDKError, mPaymentId);
                        }

                    }else {
                        if (onPayResultInternalListener != null) {
                            BranelinSDKError branelinSDKError = BranelinSDKError.newBuilder(-1)
                                    .setErrorDomain("BranelinErrorDomainServer")
                                    .setDomainCode(validatePayResult.getErrorCode())
                                    .setDomainMessage("validate myket pay failed")
                                    .build();
                            onPayResultInternalListener.onFail(103,
                                    branelinSDKError, mPaymentId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Builds the preference key from the signed-in uid followed by myketvalidate_pay_state, so
     * each user has a separate pending flag. With no access token the key is the suffix alone. The
     * uid is read on every call, so switching users between setting and clearing the flag touches
     * different keys.
     */
    private String getValidatePayKey() {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        String key = "";
        if (accessToken != null) {
            key = accessToken.getUid();
        }
        key += "myketvalidate_pay_state";
        return key;
    }

    /**
     * Returns the shared instance created when the class loads.
     */
    public static MyketPayManager getInstance() {
        return sInstance;
    }

}
