/*
 * Wraps one Play Billing BillingClient in a process-wide singleton and relays every asynchronous
 * result to a single registered BillingCallBack. init must run before any query, consume,
 * acknowledge or launch call, because those methods dereference billingClient directly. Set the
 * callback before init, or the setup result is lost. Each operation builds its request and passes
 * it to the client. Its listener reads billingCallBack when the answer arrives, not when the call
 * was made. After onDestroy clears the callback, any results still in flight are dropped.
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述:包装类
 */
@Deprecated
public class GooglePayBilling implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * Prefix for every log line written by this class, so its messages can be filtered together.
     */
    private final String CLS = "GooglePayBilling ";
    /**
     * 静态
     */
    private static GooglePayBilling googlePayBilling;
    /**
     * 成员变量
     */
    private BillingClient billingClient;
    /**
     * Returns null until init has run. After init it returns the same client this class uses for
     * all of its calls.
     */
    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private GooglePayBilling() {
    }

    /**
     * 懒汉双重锁
     *
     * @return
     */
    public static GooglePayBilling getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating an instance.
        if (googlePayBilling == null) {
            synchronized (GooglePayBilling.class) {
                if (googlePayBilling == null) {
                    googlePayBilling = new GooglePayBilling();
                }
            }
        }
        return googlePayBilling;
    }


    /**
     * Registers this object as both the purchase listener and the connection-state listener. New
     * purchases therefore arrive at onPurchasesUpdated, and the setup outcome arrives at
     * onBillingSetupFinished. Pending purchases are enabled for one-time products and prepaid
     * plans. Calling init again replaces billingClient with a newly built client.
     */
    public void init(Activity activity) {
        //初始化
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases(
                        PendingPurchasesParams.newBuilder()
                                .enableOneTimeProducts()
                                .enablePrepaidPlans().build()
                )
                .build();
        //链接对象,进入连接状态
        billingClient.startConnection(this);
    }

    //回调接口
    interface BillingCallBack {

        /**
         * Each method carries the result of one client operation unchanged. The one exception is
         * onAcknowledgePurchaseResponse, which can also receive a locally built OK result.
         */
        void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list);

        void startConnection(BillingResult billingResult);

        /**
         * The string is the purchase token echoed back by the consume response.
         */
        void onConsumeResponse(BillingResult billingResult, String s);

        void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);

        void onAcknowledgePurchaseResponse(BillingResult billingResult);

        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list);

        /**
         * Receives only the immediate result of launching the purchase screen, on the main thread.
         * The purchase outcome itself comes later through onPurchasesUpdated.
         */
        void onLaunchBillingFlow(BillingResult billingResult);
    }

    /**
     * Only one callback is held. Setting a new one replaces the old one, and listeners still
     * waiting will report to the new one.
     */
    private BillingCallBack billingCallBack;

    public void setBillingCallBack(BillingCallBack billingCallBack1) {
        this.billingCallBack = billingCallBack1;
    }

    /**
     * endConnection runs only when the client reports ready, so a connection that is still being
     * set up is not ended here. Clearing the callback afterwards makes later responses from
     * in-flight requests log and go nowhere.
     */
    public void onDestroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
        }
        //remove callback
        billingCallBack = null;
    }

    /**
     * 购买更新回调
     *
     * @param billingResult
     * @param list
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Passes the library's result and purchase list through without filtering or checking the
        // response code.
        if (billingCallBack != null) {
            billingCallBack.onPurchasesUpdated(billingResult, list);
        }
    }

    /**
     * 链接断开回调
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logs. Nothing here reconnects or tells the callback that the connection dropped.
        LogUtil.e("purchase", CLS + "onBillingServiceDisconnected");

    }

    /**
     * 连接完成回调
     *
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        LogUtil.e("purchase", CLS + "startConnection onBillingSetupFinished billingResult:" + billingResult);
        if (billingCallBack != null) {
            // The setup result goes to the callback method named startConnection. The receiver
            // must check the response code itself.
            billingCallBack.startConnection(billingResult);
        }
    }

    /**
     * 已购查询
     *
     * @param productTypeIsSubsc_or_isInApp true 查inapp false 查subs
     */
    public void queryPurchasesAsync(boolean productTypeIsSubsc_or_isInApp) {
        // true selects INAPP and false selects SUBS. For example, queryPurchasesAsync(true) lists
        // owned one-time products.
        String productType = productTypeIsSubsc_or_isInApp ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;
        LogUtil.i("purchase", CLS + "queryPurchasesAsync productType is " + "isInApp:" + productTypeIsSubsc_or_isInApp);
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(productType).build()
                , new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        LogUtil.e("purchase", CLS + "queryPurchasesAsync onQueryPurchasesResponse billingResult:"
                                + billingResult);
                        // The callback is read when the response arrives, so a callback replaced
                        // or cleared in the meantime decides where the result goes.
                        if (billingCallBack != null) {
                            billingCallBack.onQueryPurchasesResponse(billingResult, purchases);
                        }
                    }
                }
        );

    }

    /**
     * 消耗
     *
     * @param purchase
     */
    public void consumeAsync(Purchase purchase) {
        LogUtil.i("purchase", CLS + "consumeAsync purchase:" + purchase);
        // Only the purchase token is needed to consume. The same token comes back in
        // onConsumeResponse so the receiver can match responses to requests.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtil.e("purchase", CLS + "consumeAsync onConsumeResponse billingResult:"
                        + billingResult + " purchaseToken:" + purchaseToken);
                if (billingCallBack != null) {
                    billingCallBack.onConsumeResponse(billingResult, purchaseToken);
                }
            }
        };
        billingClient.consumeAsync(consumeParams, listener);

    }

    /**
     * 确认购买，已确认或未完成的订单直接回调成功
     *
     * @param purchase
     */
    public void acknowledgePurchase(Purchase purchase) {
        LogUtil.i("purchase", CLS + "acknowledgePurchase purchase:" + purchase);
        // Sends an acknowledge request only for a purchase that is PURCHASED and not yet
        // acknowledged. A PENDING purchase, or one already acknowledged, skips the request.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                            LogUtil.e("purchase", CLS + "acknowledgePurchase onAcknowledgePurchaseResponse billingResult:"
                                    + billingResult
                                    + " purchase:" + purchase);
                            if (billingCallBack != null) {
                                billingCallBack.onAcknowledgePurchaseResponse(billingResult);
                            }
                        }
                    }
            );
        } else {
            // The skipped case reports a locally built OK result with debug message "success". It
            // is delivered synchronously on the caller's thread, before acknowledgePurchase
            // returns.
            if (billingCallBack != null) {
                billingCallBack.onAcknowledgePurchaseResponse(BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                        .setDebugMessage("success")
                        .build());
            }
        }
    }


    /**
     * 获取产品详情
     *
     * @param productId
     * @param productTypeIsInApp_IsSubsc
     */
    public void queryProductDetailsAsync(String productId, boolean productTypeIsInApp_IsSubsc) {
        // Same mapping as queryPurchasesAsync: true selects INAPP and false selects SUBS.
        String productType = productTypeIsInApp_IsSubsc ? BillingClient.ProductType.INAPP : BillingClient.ProductType.SUBS;

        // Each request asks for exactly one product, so the returned list holds at most that
        // product.
        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(
                                Arrays.asList(
                                        QueryProductDetailsParams.Product.newBuilder()
                                                .setProductId(productId)
                                                .setProductType(productType)
                                                .build()
                                )
                        )
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(
                            BillingResult billingResult,
                            QueryProductDetailsResult queryProductDetailsResult) {

                        if (billingCallBack != null) {
                            // Only the fetched product details are forwarded. The receiver sees an
                            // empty list when the product was not found.
                            billingCallBack.onProductDetailsResponse(billingResult, queryProductDetailsResult.getProductDetailsList());
                        }
                    }
                }
        );
    }


    /**
     * 调起付款
     *
     * @param productId
     * @param productDetails
     * @param productTypeIsInApp_IsSubsc
     */
    public void launchBillingFlow(Activity activity, String productId, ProductDetails productDetails, boolean productTypeIsInApp_IsSubsc) {
        // The empty list created here is always replaced by one of the two branches below.
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // true means a one-time product, which needs no offer token.
        if (productTypeIsInApp_IsSubsc) {
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .build()
            );
        } else {
            // Subscriptions need an offer token. The token of the first entry in
            // getSubscriptionOfferDetails is used, so productDetails must be a subscription with
            // at least one offer.
            productDetailsParamsList = Arrays.asList(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                            .build()
            );
        }
        final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .setIsOfferPersonalized(true)
                .setObfuscatedAccountId(productId)
                .build();

        // launchBillingFlow is run on the main thread, which the billing library requires. The
        // captured activity and parameters are used unchanged there.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
                // An OK result here means only that the purchase screen opened.
                if (billingCallBack != null) {
                    billingCallBack.onLaunchBillingFlow(billingResult);
                }
            }
        });

    }
}
