/*
 * Runs in-app purchases through the AppCoins billing client. It connects the client, launches the
 * billing flow for an item whose details come from a server payment-params call, sends each
 * resulting purchase to the backend for verification and consumes it only after verification
 * succeeds. One shared instance owns two handlers: a background pay thread runs verification and
 * purchase queries, and a main-thread handler runs client connection calls. paymentInit must run
 * before startPay, because it builds the client and starts the connection. Once the connection is
 * set up, purchases left unconsumed from earlier sessions are queried and verified the same way,
 * and the current payment's progress goes to the listener saved by startPay.
 */
package com.branelin.sdk.purchase.catapplut;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.appcoins.sdk.billing.AppcoinsBillingClient;
import com.appcoins.sdk.billing.BillingFlowParams;
import com.appcoins.sdk.billing.Purchase;
import com.appcoins.sdk.billing.PurchasesResult;
import com.appcoins.sdk.billing.PurchasesUpdatedListener;
import com.appcoins.sdk.billing.ResponseCode;
import com.appcoins.sdk.billing.helpers.CatapultBillingAppCoinsFactory;
import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;
import com.appcoins.sdk.billing.types.SkuType;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.VerifyCatappultRequest;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Status and failures are reported through OnPayResultInternalListener as an integer code plus the
 * current payment id. The codes are plain literals chosen at each call site.
 */
public class CataPPlutManager extends BasePayManager {
    private static final String TAG = "CataPPlutManager";

    /**
     * Created eagerly, and its constructor starts the pay thread, so that thread exists from class
     * load whether or not paymentInit is ever called.
     */
    private static final CataPPlutManager sInstance = new CataPPlutManager();

    /**
     * Limits connection attempts. paymentInit resets the counter to 0 and counts its own attempt
     * as 1. The disconnect handler then retries at counts 1 and 2, raising the counter to 2 and 3,
     * and stops at 3, so at most two reconnects follow the first attempt.
     */
    private static final int MAX_CATAPPLUT_CONNECTION_TRY_COUNT = 3;
    private int mTryConnectionCount = 0;

    /**
     * Assigned on the pay thread in onLooperPrepared, so it is null until that thread's looper is
     * ready. Setup code checks for null and falls back to waitQueryPurchase.
     */
    private Handler mPayHandler;
    private HandlerThread mHandlerThread;
    private AppcoinsBillingClient mBillingClient;

    /**
     * Weak reference to the activity given to paymentInit. It hosts the billing flow and is used
     * to recognise that same activity's destruction without keeping it alive.
     */
    private WeakReference<Activity> mActivityRef;

    private PurchasesUpdatedListener mPurchaseUpdateListener;
    private OnPayResultInternalListener mPayResultListener;
    private AppCoinsBillingStateListener mStateListener;
    private BranelinSDKPaymentInfo mSDKPaymentInfo;

    // 支付线程尚未就绪时，等线程就绪后再查询购买记录
    private volatile boolean waitQueryPurchase;

    /**
     * Updated each time payment params arrive. Every status callback, including those from the
     * purchase listener, reports whatever value it holds at that moment.
     */
    private String mPaymentId = "";

    /**
     * Connection calls are posted here so the billing client is always started from the main
     * looper.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private CataPPlutManager() {
        // The pay handler can only be built once this thread's looper exists. If billing setup
        // finished earlier, waitQueryPurchase records it, and the deferred purchase query is
        // started from here.
        mHandlerThread = new HandlerThread("catapplut_pay") {
            @Override
            protected void onLooperPrepared() {
                mPayHandler = new Handler(getLooper());
                if (waitQueryPurchase) {
                    queryPurchases();
                }
            }
        };
        mHandlerThread.start();

        // Called by the billing client when a launched billing flow completes. Only an OK response
        // is handled; any other code is dropped without telling the payment listener.
        mPurchaseUpdateListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(int responseCode, final List<Purchase> purchases) {
                if (responseCode == ResponseCode.OK.getValue()) {
                    // The work moves to the pay thread because verifyPurchase makes a synchronous
                    // network call.
                    mPayHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPayResultListener != null) {
                                // The reported sequence is 110 before verification, then 104 after
                                // the server accepts the receipt, then 106 after consumption. If
                                // verification fails, the sequence is 110 then 103.
                                mPayResultListener.onSuccess(110, mPaymentId);
                            }

                            // Only the first purchase in the update is verified and consumed; any
                            // further entries are left for queryPurchases.
                            final Purchase firstPurchase = purchases.get(0);
                            // 去服务器验证
                            verifyPurchase(firstPurchase, new OnCommonListener() {
                                @Override
                                public void onSuccess(String requestResult) {
                                    if (mPayResultListener != null) {
                                        mPayResultListener.onSuccess(104, mPaymentId);
                                    }

                                    // Consumption waits for server acceptance, so a purchase the
                                    // server rejects stays unconsumed. It is picked up again by
                                    // queryPurchases after the next successful connection.
                                    mBillingClient.consumeAsync(firstPurchase.getToken(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(int responseCode, String purchaseToken) {
                                            if (responseCode == ResponseCode.OK.getValue()) {
                                                LogUtil.d(TAG, "cata购买发起消耗成功:" + purchaseToken);
                                                if (mPayResultListener != null) {
                                                    mPayResultListener.onSuccess(106, mPaymentId);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(BranelinCoreError e) {
                                    LogUtil.d(TAG, "cata购买验证票据失败:" + e);
                                    if (mPayResultListener != null) {
                                        // The core error's domain, code and message are copied
                                        // into the SDK error type that the payment listener
                                        // expects.
                                        mPayResultListener.onFail(
                                                103,
                                                BranelinSDKError.newBuilder(e.getDomainCode())
                                                        .setErrorDomain(e.getErrorDomain())
                                                        .setDomainCode(e.getDomainCode())
                                                        .setDomainMessage(e.getDomainMessage())
                                                        .build(),
                                                mPaymentId
                                        );
                                    }

                                }
                            });
                        }
                    });
                }
            }
        };
        mStateListener = new AppCoinsBillingStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                // A non-OK setup result is only logged. Unlike a disconnect, it triggers no retry,
                // and the pending-purchase query does not run.
                if (responseCode != ResponseCode.OK.getValue()) {
                    LogUtil.d(TAG, "连接cata支付服务失败:" + responseCode);
                    return;
                }
                LogUtil.d(TAG, "连接cata支付服务成功");

                // If the pay handler already exists, the query runs now. Otherwise the flag makes
                // onLooperPrepared run it once the pay thread is ready.
                if (mPayHandler != null) {
                    queryPurchases();
                } else {
                    waitQueryPurchase = true;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects while the shared counter is below the limit, reusing startConnection
                // so the call still goes through the main handler.
                if (mTryConnectionCount < MAX_CATAPPLUT_CONNECTION_TRY_COUNT) {
                    LogUtil.e(TAG, "连接cata支付服务失败，正在重试");
                    mTryConnectionCount++;
                    startConnection();
                } else {
                    LogUtil.e(TAG, "连接cata支付服务失败，已经超过最大次数");
                }
            }
        };
    }

    public static CataPPlutManager getInstance() {
        return sInstance;
    }

    /**
     * Only an Activity context is remembered and watched. A finishing or destroyed activity makes
     * the method return before anything is reset or built. A non-Activity context skips the
     * lifecycle hook but still builds and connects the client.
     */
    @Override
    public void paymentInit(Context context, OnPayResultInternalListener onPayResultInternalListener) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }

            // Every paymentInit call with a live Activity replaces the reference and registers
            // another set of lifecycle callbacks on the application.
            mActivityRef = new WeakReference<>(activity);
            ((Application) GlobalContextHolder.get()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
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
                    // Only fires for the activity currently held. It drops pending posts on both
                    // handlers, quits the pay thread and ends the billing connection if the client
                    // reports ready.
                    if (mActivityRef != null && activity == mActivityRef.get()) {
                        LogUtil.d(TAG, "开始释放资源");
                        if (mMainHandler != null) {
                            mMainHandler.removeCallbacksAndMessages(null);
                        }
                        if (mPayHandler != null) {
                            mPayHandler.removeCallbacksAndMessages(null);
                        }
                        if (mHandlerThread != null) {
                            mHandlerThread.quit();
                        }
                        if (mBillingClient != null && mBillingClient.isReady()) {
                            mBillingClient.endConnection();
                        }
                    }
                }
            });
        }

        // Clears state from any earlier initialization before a new connection attempt.
        waitQueryPurchase = false;
        mTryConnectionCount = 0;
        // The public key comes from SDK config. If it is empty and no earlier call built the
        // client, mBillingClient stays null, and startPay later fails with code 100.
        String publicKey = SDKConfigManager.getInstance().getStringConfig("catapplut_public_key", context);
        if (TextUtils.isEmpty(publicKey)) {
            return;
        }

        // Built only while the field is null, so the first successful call fixes the context, key
        // and purchase listener for all later calls.
        if (mBillingClient == null) {
            mBillingClient = CatapultBillingAppCoinsFactory.BuildAppcoinsBilling(context,
                    publicKey, mPurchaseUpdateListener);
        }

        // Counts this first attempt, so the disconnect handler's retries start from 1.
        mTryConnectionCount++;

        startConnection();
    }

    private void startConnection() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mBillingClient.startConnection(mStateListener);
            }
        });
    }

    /**
     * 查询是否有支付成功待消耗的商品
     */
    private void queryPurchases() {
        // Recovers purchases that were paid but never consumed. Each one is verified with the
        // server and consumed only on success. Failures are only logged and leave the purchase for
        // a later query, and the payment listener is never notified from here.
        LogUtil.d(TAG, "查询cata购买记录");
        mPayHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any throwable from the query or from a verification call is caught and logged,
                // so it does not escape the runnable on the pay thread.
                try {
                    final PurchasesResult purchasesResult = mBillingClient.queryPurchases(SkuType.inapp.toString());
                    if (purchasesResult.getResponseCode() == ResponseCode.OK.getValue()) {
                        List<Purchase> purchases = purchasesResult.getPurchases();
                        if (purchases != null && purchases.size() > 0) {
                            for (final Purchase itemPurchase : purchases) {
                                // verifyPurchase blocks, so pending purchases are verified one
                                // after another on this thread.
                                verifyPurchase(itemPurchase, new OnCommonListener() {
                                    @Override
                                    public void onSuccess(String requestResult) {
                                        mBillingClient.consumeAsync(itemPurchase.getToken(), new ConsumeResponseListener() {
                                            @Override
                                            public void onConsumeResponse(int responseCode, String purchaseToken) {
                                                if (responseCode == ResponseCode.OK.getValue()) {
                                                    LogUtil.d(TAG, "初始化发起消耗成功:" + purchaseToken);
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFailed(BranelinCoreError e) {
                                        LogUtil.d(TAG, "verifyPurchase failed:" + e);
                                    }
                                });

                            }
                        } else {
                            LogUtil.d(TAG, "没有找到cata购买记录");
                        }

                    } else {
                        LogUtil.e(TAG, "查询cata购买记录失败:" + purchasesResult.getResponseCode());
                    }
                } catch (Throwable e) {
                    LogUtil.e(TAG, "查询cata购买记录失败:" + e);
                }
            }
        });

    }

    /**
     * Builds a receipt JSON from the purchase fields and wraps it with a timestamp. It signs that
     * exact body for a header and posts it through syncEnqueue. The method passes a retry callback
     * whose delay is always 0, and a count argument of 3.
     */
    private void verifyPurchase(Purchase purchase, final OnCommonListener verifyListener) {
        final JSONObject reqData = new JSONObject();
        try {
            reqData.put("itemType", purchase.getItemType());
            reqData.put("orderId", purchase.getOrderId());
            reqData.put("packageName", purchase.getPackageName());
            reqData.put("sku", purchase.getSku());
            reqData.put("purchaseTime", purchase.getPurchaseTime());
            reqData.put("purchaseState", purchase.getPurchaseState());
            reqData.put("developerPayload", purchase.getDeveloperPayload());
            reqData.put("token", purchase.getToken());
            reqData.put("originalJson", purchase.getOriginalJson());
            // The signature is included only when non-empty. It is Base64-encoded with DEFAULT
            // flags, which wrap long output with line breaks.
            if (purchase.getSignature() != null && purchase.getSignature().length != 0) {
                reqData.put("signature", Base64.encodeToString(purchase.getSignature(), Base64.DEFAULT));
            }
            reqData.put("isAutoRenewing", purchase.isAutoRenewing());
        } catch (Exception ignore) {
        }

        // If a put failed above, the receipt still carries the fields added before the failure.
        String receipt = reqData.toString();

        // Whole seconds, truncated: for example, 12,345,678 ms becomes 12,345.
        long timestamp = System.currentTimeMillis() / 1000;

        final JSONObject data = new JSONObject();
        try {
            data.put("receipt", receipt);
            data.put("timestamp", timestamp);
        } catch (Exception ignore) {
        }

        String body = data.toString();

        VerifyCatappultRequest verifyCatappultRequest = SdkUrlManager.getPurchaseRetrofit().create(VerifyCatappultRequest.class);

        // The header signature is computed over this exact string, so the body passed to verifyPay
        // must be the same, unmodified value.
        Map<String, String> headSign = HeaderManager.getInstance().getHeaderSign(body);

        Call<SDKServerResponse> call = verifyCatappultRequest.verifyPay(headSign, body);
        // 同步调用
        SDKRetrofitHelper.getInstance().syncEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Success needs all three: an HTTP success, a non-null body, and a body state that
                // isSucceedState accepts. Every other case is routed through onFailure, so the
                // listener sees one failure shape.
                if (response.isSuccessful()) {
                    if (response.body() == null) {
                        onFailure(call, new Exception("request failed:" + response));
                    } else if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                        if (verifyListener != null) {
                            verifyListener.onSuccess(response.body().getData());
                        }
                    } else {
                        onFailure(call, new Exception("request failed:" + response));
                    }
                } else {
                    onFailure(call, new Exception("request failed:" + response));
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (verifyListener != null) {
                    // Failures always use domain code -1 and carry the exception's text as the
                    // message, so callers cannot tell HTTP, body and state failures apart by code.
                    BranelinCoreError errorBean = BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                            .setDomainCode(-1)
                            .setDomainMessage("" + t)
                            .build();
                    verifyListener.onFailed(errorBean);
                }
            }

            @Override
            public long onRetryDelay(int index) {
                // Zero means no delay between attempts.
                return 0;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int index) {

            }
        }, 3);
    }

    @Override
    public void setSDKPaymentInfo(BranelinSDKPaymentInfo sdkPaymentInfo) {
        this.mSDKPaymentInfo = sdkPaymentInfo;
    }

    /**
     * The billing flow only launches inside the payment-params success callback, after the server
     * has supplied the item id, payment id and developer payload.
     */
    @Override
    public void startPay(Context activity, final BranelinPayInfo branelinPayInfo,
                         boolean reqServerOrder, final OnPayResultInternalListener onPayResultInternalListener) {
        LogUtil.d(TAG, "cata发起支付");

        // Also read by the purchase-update listener, so the listener passed here receives the
        // later 110, 104, 106 and 103 codes for this payment.
        this.mPayResultListener = onPayResultInternalListener;

        CmdPurchaseGetPaymentParams getPaymentParams = new CmdPurchaseGetPaymentParams();
        getPaymentParams.getPaymentParams((Activity) activity,
                new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
                    @Override
                    public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                        // Set before the readiness check, so even the not-ready failure below
                        // reports the new id.
                        mPaymentId = paymentParams.getPaymentId();
                        // Code 100 is reported both when the client was never built and when it is
                        // not currently connected.
                        if (mBillingClient == null || !mBillingClient.isReady()) {
                            if (onPayResultInternalListener != null) {
                                onPayResultInternalListener.onFail(100,
                                        BranelinSDKError.newBuilder(-1)
                                                .setDomainCode(-1)
                                                .setDomainMessage("catapplut sdk init failed")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build(),
                                        mPaymentId);
                            }
                            return;
                        }
                        String skuId = paymentParams.getStore_item_id();
                        String itemType = SkuType.inapp.toString();

                        // The server's developer payload travels with the purchase and is sent
                        // back in the receipt's developerPayload field during verification.
                        BillingFlowParams params = new BillingFlowParams(skuId, itemType,
                                null, paymentParams.getDeveloperPayload(), "BDS");
                        try {
                            int result = mBillingClient.launchBillingFlow(mActivityRef.get(),
                                    params);
                            // A non-OK launch result is turned into an exception so it shares the
                            // catch path. Both cases report code 100 with the exception text as
                            // the message.
                            if (result != ResponseCode.OK.getValue()) {
                                throw new Exception("launch cata billing flow failed");
                            }
                        } catch (Throwable e) {
                            if (onPayResultInternalListener != null) {
                                onPayResultInternalListener.onFail(100,
                                        BranelinSDKError.newBuilder(-1).
                                                setDomainCode(-1).
                                                setDomainMessage(e + "")
                                                .setErrorDomain("SDKErrorDomainSDKClient")
                                                .build(), mPaymentId);
                            }
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError err) {
                        if (onPayResultInternalListener != null) {
                            // A params failure is passed through with code 101. No new id was set,
                            // so mPaymentId still holds the previous payment's id, or the empty
                            // string if there was none.
                            onPayResultInternalListener.onFail(101,
                                    err, mPaymentId);
                        }
                    }
                }, branelinPayInfo.getSdkOrderId(), branelinPayInfo.getPayLoad(),
                branelinPayInfo.getPrice(), branelinPayInfo.getCurrency(),
                branelinPayInfo.getRegion());
    }
}
