/*
 * Runs in-app purchases through the Poolakey billing library. paymentInit connects to the billing
 * service once, and each successful connection re-checks products that were bought but not yet
 * consumed. startPay gets payment parameters from the server and then opens the purchase flow.
 * Both paths end in validatePay, which checks the purchase token with the server on a background
 * thread and consumes the product only when the check passes. The payment and paymentConnection
 * objects made in paymentInit are used by every later call, so paymentInit must run before
 * startPay.
 */
package com.branelin.sdk.purchase.bazzar;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.ValidatePayResult;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateBazzarPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import ir.cafebazaar.poolakey.Connection;
import ir.cafebazaar.poolakey.Payment;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.config.SecurityCheck;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

public class BazzarPayManager extends BasePayManager {

    /**
     * Set from the server's payment parameters in startPay and read by validatePay. Results for
     * orders found by queryUnConsumeOrder therefore carry the id stored by the last startPay, or
     * the empty string if startPay never ran.
     */
    private String mPaymentId = "";
    /**
     * Only set when paymentInit receives an Activity; the lifecycle callback compares against it
     * to decide when to close the connection.
     */
    private Activity mActivity;
    /**
     * Set before connecting and never cleared, so a second paymentInit never reconnects, even
     * after a failed connection.
     */
    private volatile boolean isInit;
    /**
     * Volatile so that a change made in a connection callback is seen by later paymentInit calls
     * on any thread.
     */
    private volatile boolean isConnect;

    private Connection paymentConnection;
    private Payment payment;

    private static final String TAG = "BazzarPayManager";

    /**
     * Only onActivityDestroyed does work. When the Activity given to paymentInit is destroyed, it
     * closes the billing connection and unregisters these callbacks, so no further lifecycle
     * events arrive.
     */
    private final Application.ActivityLifecycleCallbacks mLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity == mActivity) {
                if (paymentConnection != null) {
                    paymentConnection.disconnect();
                }
                mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            }
        }
    };
    private BranelinSDKPaymentInfo mSDKPaymentInfo;

    /**
     * After the first call, later calls only run the unconsumed-order query again, and only while
     * isConnect is true.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener pListener) {
        if (isInit) {
            if (isConnect) {
                queryUnConsumeOrder(pListener);
            }
            return;
        }

        isInit = true;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            mActivity.getApplication().registerActivityLifecycleCallbacks(mLifecycleCallbacks);
        }

        // The public key from the SDK config turns on Poolakey's signature check of purchase data.
        String pubKey = SDKConfigManager.getInstance().getStringConfig("bazzar_public_key", context);
        //1.设置安全校验
        SecurityCheck.Enable security = new SecurityCheck.Enable(pubKey);
        //2.设置配置，安全校验来自于在第一步
        PaymentConfiguration paymentConfig = new PaymentConfiguration(security);
        //3.将配置传入Payment
        payment = new Payment(context, paymentConfig);
        // connect returns at once, and the outcome comes later through these callbacks. Each
        // connectionSucceed runs the unconsumed-order query with the listener passed to this call.
        // Failure and disconnection only clear isConnect.
        paymentConnection = payment.connect(connectionCallback -> {
            connectionCallback.connectionSucceed(() -> {
                LogUtil.d(TAG, "bazzar服务连接成功");
                isConnect = true;
                queryUnConsumeOrder(pListener);
                return Unit.INSTANCE;
            });
            connectionCallback.connectionFailed(throwable -> {
                LogUtil.d(TAG, "bazzar服务连接失败");
                isConnect = false;
                return Unit.INSTANCE;
            });
            connectionCallback.disconnected(() -> {
                LogUtil.d(TAG, "bazzar服务断开连接");
                isConnect = false;
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Sends every purchased product the library reports through validatePay, so a purchase whose
     * validation or consumption did not finish earlier is validated again. Each entry starts its
     * own background check, so three stored purchases give three server calls and up to three
     * onSuccess(104) calls. A failed query is ignored.
     */
    private void queryUnConsumeOrder(OnPayResultInternalListener pListener) {
        payment.getPurchasedProducts(it -> {
            it.querySucceed(purchaseInfoList -> {
                if (purchaseInfoList != null && purchaseInfoList.size() > 0) {
                    for (PurchaseInfo info : purchaseInfoList) {
                        LogUtil.d(TAG, "查询到支付订单信息为:" + info);
                        LogUtil.d(TAG, "查询到支付订单id为:" + info.getProductId());
                        LogUtil.d(TAG, "查询到支付订单token为:" + info.getPurchaseToken());
                        validatePay(info.getPurchaseToken(), info.getProductId(), pListener);
                    }
                } else {
                    LogUtil.d(TAG, "未查询到支付订单");
                }
                return Unit.INSTANCE;
            });
            it.queryFailed(throwable -> {
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo paymentInfo) {
        this.mSDKPaymentInfo = paymentInfo;
    }

    /**
     * context is cast to Activity before the server call, so a non-Activity context throws
     * ClassCastException at once. The AppCompatActivity check comes only after parameters arrive,
     * because the purchase flow needs the activity's ActivityResultRegistry.
     */
    @Override
    public void startPay(Context context, BranelinPayInfo order, boolean isReconnect, OnPayResultInternalListener pListener) {
        new CmdPurchaseGetPaymentParams().getPaymentParams((Activity) context, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                // Stored before the AppCompatActivity check, so that failure and all later
                // validation results report this payment id.
                mPaymentId = params.getPaymentId();
                if (!(context instanceof AppCompatActivity)) {
                    if (pListener != null) {
                        pListener.onFail(1,
                                BranelinSDKError.newBuilder(-1)
                                        .setDomainCode(-1)
                                        .setDomainMessage("activity not implement AppCompatActivity")
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build(),
                                params.getPaymentId());
                    }
                    return;
                }

                // The SKU and developer payload both come from the server parameters, not from
                // order; the third argument is left null.
                PurchaseRequest purchaseRequest = new PurchaseRequest(params.getSku(), params.getDeveloperPayload(),
                        null);
                AppCompatActivity activity = (AppCompatActivity) context;

                payment.purchaseProduct(activity.getActivityResultRegistry(), purchaseRequest, flowCallback -> {
                    flowCallback.purchaseFlowBegan(() -> {
                        LogUtil.d(TAG, "开始拉起收银台");
                        return Unit.INSTANCE;
                    });
                    flowCallback.failedToBeginFlow(throwable -> {
                        LogUtil.e(TAG, "拉起收银台失败");
                        if (pListener != null) {
                            pListener.onFail(1,
                                    BranelinSDKError.newBuilder(-1)
                                            .setDomainCode(-1)
                                            .setDomainMessage("failed to begin flow")
                                            .setErrorDomain("SDKErrorDomainSDKSystem")
                                            .build(),
                                    params.getPaymentId());
                        }
                        return Unit.INSTANCE;
                    });
                    // The listener gets success code 110 as soon as the store reports payment,
                    // before server validation. validatePay then reports 104 or a failure, so one
                    // purchase can produce a success and then a later failure.
                    flowCallback.purchaseSucceed(purchasedInfo -> {
                        LogUtil.d(TAG, "支付成功");
                        if (pListener != null) {
                            pListener.onSuccess(110, mPaymentId);
                        }

                        validatePay(purchasedInfo.getPurchaseToken(), purchasedInfo.getProductId(), pListener);
                        return Unit.INSTANCE;
                    });
                    flowCallback.purchaseCanceled(() -> {
                        LogUtil.d(TAG, "支付取消");
                        if (pListener != null) {
                            pListener.onFail(105,
                                    BranelinSDKError.newBuilder(100001)
                                            .setClientMessage("Operate Canceled")
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build(),
                                    params.getPaymentId());
                        }
                        return Unit.INSTANCE;
                    });
                    flowCallback.purchaseFailed(throwable -> {
                        LogUtil.e(TAG, "支付失败:" + throwable);
                        if (pListener != null) {
                            pListener.onFail(1,
                                    BranelinSDKError.newBuilder(-1)
                                            .setClientMessage("pay failed:" + throwable)
                                            .setErrorDomain("SDKErrorDomainSDKClient")
                                            .build(),
                                    params.getPaymentId());
                        }
                        return Unit.INSTANCE;
                    });

                    return Unit.INSTANCE;
                });
            }

            // A failed parameter fetch reports status 101 with the server's error and the previous
            // mPaymentId, since no new id was received.
            @Override
            public void onFail(BranelinSDKError error) {
                if (pListener != null) {
                    pListener.onFail(101, error, mPaymentId);
                }
            }
        }, order.getSdkOrderId(), order.getPayLoad(), order.getPrice(), order.getCurrency(), order.getRegion());

    }

    /**
     * The result of consuming is only logged. If consuming fails, the product stays owned, and
     * queryUnConsumeOrder finds it and validates it again on the next connection.
     */
    private void consume(String token) {
        payment.consumeProduct(token, it -> {
            it.consumeSucceed(() -> {
                LogUtil.d(TAG, "支付消耗成功");
                return Unit.INSTANCE;
            });
            it.consumeFailed(throwable -> {
                LogUtil.e(TAG, "支付消耗失败:" + throwable);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Runs the blocking server check away from the caller's thread, so the listener is called from
     * a background thread. On success it reports 104 and then consumes the token. Because
     * consuming happens only after validation, a purchase that was not verified can still be found
     * later.
     */
    private void validatePay(String token, String skuId, OnPayResultInternalListener pListener) {
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                ValidatePayResult validatePayResult = new CmdValidateBazzarPayReceipt().validateBazzarPay(token, skuId);
                if (validatePayResult.isSuccess()) {
                    if (pListener != null) {
                        pListener.onSuccess(104, mPaymentId);
                    }
                    consume(token);
                } else {
                    // Error code 5013 is reported with status 1 and every other server error with
                    // 103; both carry the server code as the domain code. For example, code 5013
                    // gives onFail(1, ...), while code 400 gives onFail(103, ...).
                    if (validatePayResult.getErrorCode() == 5013) {
                        if (pListener != null) {
                            pListener.onFail(1,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(validatePayResult.getErrorCode())
                                            .setDomainMessage("validate bazzar pay failed")
                                            .build(),
                                    mPaymentId);
                        }
                    } else {
                        if (pListener != null) {
                            pListener.onFail(103,
                                    BranelinSDKError.newBuilder(-1)
                                            .setErrorDomain("BranelinErrorDomainServer")
                                            .setDomainCode(validatePayResult.getErrorCode())
                                            .setDomainMessage("validate bazzar pay failed")
                                            .build(),
                                    mPaymentId);
                        }
                    }
                }
            }
        });
    }

    /**
     * Access is guarded by synchronizing on the map itself. Keys are the Context objects as given,
     * so each distinct Activity gets its own manager and connection, and this class never removes
     * an entry.
     */
    private static final Map<Context, BazzarPayManager> managerMap = new HashMap<>();

    /**
     * Returns the stored manager for this exact Context, or creates and stores a new one. Calling
     * with an Application context and later with an Activity gives two separate managers, each
     * needing its own paymentInit.
     */
    public static BazzarPayManager getInstance(Context context) {
        synchronized (managerMap) {
            BazzarPayManager mBazzarPayManager = managerMap.get(context);
            if (mBazzarPayManager == null) {
                mBazzarPayManager = new BazzarPayManager();
                managerMap.put(context, mBazzarPayManager);
            }
            return mBazzarPayManager;
        }
    }

}
