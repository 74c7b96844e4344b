/*
 * Runs a Google Play billing session for one activity. On creation it registers itself as the
 * billing callback and initialises billing; once connected it queries existing purchases and
 * checks each one with the server in turn, consuming in-app items or acknowledging others after a
 * successful check. A purchase goes from queryProductDetailsAsync through onProductDetailsResponse
 * (which sets price and currency) to onPaymentParamsFetch and buyInventory, and its result comes
 * back through onPurchasesUpdated into the same validation chain. queryPurchases and validateIndex
 * act as a shared cursor across all callbacks, and every final path calls uiAction.exit().
 */
package com.branelin.sdk.purchase.googlepay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateGooglePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description 原生谷歌支付
 */
@Deprecated
public class GoogleNativePayment implements PaymentAction, GooglePayBilling.BillingCallBack {

    private final String CLS = "GoogleNativePayment ";
    private final PaymentAction.PaymentUIAction uiAction;
    /**
     * Purchases still being worked through. Each OK query or purchase update with a non-null list
     * replaces it, and callbacks read it at position validateIndex.
     */
    List<Purchase> queryPurchases = new ArrayList<>();
    /**
     * Number of purchases whose validation has started, which is also the index of the next one.
     * So size >= validateIndex + 1 means a purchase remains.
     */
    int validateIndex = 0;
    /**
     * Set only by the two-argument constructor. When non-blank, the purchase query does the
     * pre-registration report instead of validation.
     */
    String itemId;
    private BranelinPayInfo info;
    private boolean isInApp;
    private boolean isFromInit;
    private BasePayManager.OnPayResultInternalListener listener;
    private Activity activity;
    /**
     * Filled from the server payment parameters, so listener calls made before that fetch succeeds
     * pass an empty id.
     */
    private String mPaymentId = "";
    List<ProductDetails> productDetailsList = new ArrayList<>();
    private BasePayManager.OnRestoreSubsResultListener subListener;


    /**
     * Constructor for purchase and restore flows. info must be non-null here because
     * queryProductDetailsAsync and onProductDetailsResponse dereference it directly.
     */
    GoogleNativePayment(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uiAction,
                        boolean isFromInit,
                        BasePayManager.OnPayResultInternalListener listener,
                        BasePayManager.OnRestoreSubsResultListener subListener) {
        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
        this.subListener = subListener;
    }

    /**
     * Leaves info, listener and subListener null. Listener calls are null-checked, but the
     * product-details path reads info.
     */
    GoogleNativePayment(String itemId, PaymentAction.PaymentUIAction uiAction) {
        this.itemId = itemId;
        this.isInApp = true;
        this.uiAction = uiAction;
    }

    public void setFromInit(boolean fromInit) {
        isFromInit = fromInit;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        // The callback is set before init so that any billing callbacks triggered by init reach
        // this instance.
        GooglePayBilling.getInstance().setBillingCallBack(this);
        GooglePayBilling.getInstance().init(activity);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // After this, activity is null, so later callbacks that pass it on (buyInventory, the
        // preference calls, the parameter fetch) receive null.
        GooglePayBilling.getInstance().onDestroy();
        this.activity = null;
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

    /**
     * Needs a client that is ready. Otherwise the UI exits with no listener call.
     */
    public void queryProductDetailsAsync() {
        if (GooglePayBilling.getInstance().getBillingClient() != null
                && GooglePayBilling.getInstance().getBillingClient().isReady()) {
            GooglePayBilling.getInstance().queryProductDetailsAsync(info.getItemId(), isInApp);
        } else {
            uiAction.exit();
        }
    }


    /**
     * Checks one purchase and bumps validateIndex before any async work, so every follow-up
     * callback reads the next purchase at the new index. Example: with two purchases, the first
     * call makes validateIndex 1. If the server rejects it, 2 >= 2 holds and purchase 1 is
     * checked; a second rejection finds 2 >= 3 false and reports 103.
     */
    private void validateGooglePayReceipt(Purchase purchase, boolean isValid) {
        LogUtil.d("purchase", CLS + "validateGooglePayReceipt purchase:" + purchase);
        validateIndex ++ ;
        if (isValid) {//验证
            new CmdValidateGooglePayReceipt().validateGooglePayReceipt(new CmdValidateGooglePayReceipt.ValidateGooglePayReceiptListener() {
                @Override
                public void onSuccess() {
                    LogUtil.d("purchase", CLS + "validateGooglePayReceipt onSuccess validateIndex:" + validateIndex);
                    if (listener != null) {
                        // Code 104 is reported before consuming or acknowledging. The chain then
                        // continues in onConsumeResponse or onAcknowledgePurchaseResponse.
                        listener.onSuccess(104, mPaymentId);
                    }
                    // isInApp chooses between consuming and acknowledging.
                    if (isInApp) {
                        GooglePayBilling.getInstance().consumeAsync(purchase);//消耗
                    } else {//非消耗
                        GooglePayBilling.getInstance().acknowledgePurchase(purchase);
                    }
                }

                @Override
                public void onFail(BranelinSDKError branelinSDKError) {
                    LogUtil.d("purchase", CLS + "validateGooglePayReceipt onFail:" + branelinSDKError + " validateIndex:" + validateIndex);
                    //后端验证失败，继续验证下一个订单，没有剩余订单时结束活动
                    if (queryPurchases.size() >= validateIndex + 1) {
                        validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                    } else {
                        // Both listeners hear of a server rejection only when it is the last
                        // purchase; earlier rejections just move the chain on.
                        if (subListener != null) {
                            subListener.onFail(branelinSDKError);
                        }
                        if (listener != null) {
                            listener.onFail(103, branelinSDKError, mPaymentId);
                        }
                        uiAction.exit();
                    }
                }
            }, purchase.getOriginalJson(), purchase.getSignature(), null);
        } else {//未处于已购买状态，跳过并检查下一个订单
            // Purchases not in the PURCHASED state are skipped with no server call. If the last
            // one is skipped, the UI exits with no listener call.
            if (queryPurchases.size() >= validateIndex + 1) {
                validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
            } else {
                uiAction.exit();
            }
        }
    }

    /**
     * Launches billing for each product whose id equals the item id. If none matches, nothing
     * launches and this method does not exit the UI.
     */
    private void buyInventory(BranelinPayInfo info, String googlePayload) {
        for (ProductDetails productDetail : productDetailsList) {
            if (info.getItemId().equals(productDetail.getProductId())) {
                GooglePayBilling.getInstance().launchBillingFlow(activity, googlePayload, productDetail, isInApp);
            }
        }
    }

    @Override
    public void onPaymentParamsFetch() {
        // The fetched parameters supply the payment id and developer payload. Order id, payload,
        // price, currency and region come from info, with price and currency as set by
        // onProductDetailsResponse.
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams paymentParams) {
                mPaymentId = paymentParams.getPaymentId();
                LogUtil.d("purchase", "Pull the payment parameter successfully, initiate payment.");
                buyInventory(info, paymentParams.getDeveloperPayload());
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                if (listener != null) {
                    // Code 101 marks a failure to fetch payment parameters.
                    listener.onFail(101, branelinSDKError, mPaymentId);
                }
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    @Override
    public void startConnection(BillingResult billingResult) {
        // An OK connection moves on to the purchase query. Any other code reports 100 with error
        // 10035, carrying the billing response code and debug message.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            //查询购买列表
            GooglePayBilling.getInstance().queryPurchasesAsync(isInApp);
        } else {
            if (listener != null) {
                listener.onFail(100,
                        BranelinSDKError.newBuilder(10035)
                                .setClientMessage("googlePaySetUpFail")
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainMessage(billingResult.getDebugMessage())
                                .setDomainCode(billingResult.getResponseCode())
                                .build(), mPaymentId);
            }
            uiAction.exit();
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (list != null) {
                // A null list keeps the previous queryPurchases, so an OK response with a null
                // list re-walks earlier purchases.
                queryPurchases = list;
            }
            // Pre-registration mode: looks for a purchase containing itemId and never validates
            // anything.
            if(!StringUtil.isBlank(itemId)){
                //预注册上报
                for(Purchase purchase: queryPurchases){
                    if(purchase.getProducts().contains(itemId)){
                        // The stored flag keeps the event to a single report while the preference
                        // persists, even if several purchases contain itemId.
                        if(!PreferencesUtil.getBoolean(activity,"pre_register_user_googleplay",false)){
                            // An anonymous HashMap subclass whose initializer block fills the
                            // event parameters.
                            HashMap map = new HashMap(){
                                {
                                    put("store","googleplay");
                                    put("itemId",itemId);
                                }
                            };
                            BranelinSDKEvents.logCustomEvent("pre_register_user",map);
                            PreferencesUtil.putBoolean(activity,"pre_register_user_googleplay",true);
                        }
                    }
                }
                // Ends pre-registration mode without notifying either listener, whether or not a
                // match was found.
                uiAction.exit();
                return;
            }
            // Resets the cursor so validation starts from the first purchase.
            validateIndex = 0;
            if (queryPurchases.size() >= validateIndex + 1) {
                validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
            } else {
                // With no purchases, restore succeeds and the listener gets code 0.
                if (subListener != null) {
                    subListener.onSuccess();
                }
                if (listener != null) {
                    listener.onSuccess(0, mPaymentId);
                }
                uiAction.exit();
            }
        } else {
            // A failed query reports code 208 with error 10034 to the listener and the same error
            // to the restore listener.
            if (listener != null) {
                listener.onFail(208,
                        BranelinSDKError.newBuilder(10034)
                                .setClientMessage("getGoogleInventoryInfoError")
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainMessage(billingResult.getDebugMessage())
                                .setDomainCode(billingResult.getResponseCode())
                                .build(), mPaymentId);
            }
            if (subListener != null) {
                subListener.onFail(BranelinSDKError.newBuilder(10034)
                        .setClientMessage("getGoogleInventoryInfoError")
                        .setErrorDomain("SDKErrorDomainSDKServer")
                        .setDomainMessage(billingResult.getDebugMessage())
                        .setDomainCode(billingResult.getResponseCode())
                        .build());
            }
            uiAction.exit();
        }

    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String s) {
        // After each consume, the chain moves to the next purchase if there is one; only the final
        // response decides the outcome. Example: with three purchases, after the third check
        // validateIndex is 3, 3 >= 4 is false, and the result is reported.
        if (queryPurchases.size() >= validateIndex + 1) {
            validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        } else {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Code 106 is suppressed when the session came from init. A non-OK consume simply
                // exits.
                if (listener != null && !isFromInit) {
                    listener.onSuccess(106, mPaymentId);
                }
                if (subListener != null) {
                    subListener.onSuccess();
                }
            }
            uiAction.exit();
        }
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Same continuation as onConsumeResponse, but for acknowledged purchases.
        if (queryPurchases.size() >= validateIndex + 1) {
            validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
        } else {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (listener != null && !isFromInit) {
                    listener.onSuccess(106, mPaymentId);
                }
                if (subListener != null) {
                    subListener.onSuccess();
                }
            }
            uiAction.exit();
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {
        // Needs an OK result and a non-null list. Otherwise control falls through to the 207
        // failure below.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            // Stored so buyInventory can find the details again once the payment parameters
            // arrive.
            productDetailsList = list;
            for (ProductDetails productDetail : list) {
                if (info.getItemId().equals(productDetail.getProductId())) {
                    ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetail.getOneTimePurchaseOfferDetails();
                    if (oneTimePurchaseOfferDetails != null) {
                        // Micros are divided by 1,000,000 in float, then rounded half-up to two
                        // decimals. Example: 4990000 micros gives 4.99, stored as "4.99".
                        info.setPrice(BigDecimal.valueOf(oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000f).setScale(2, RoundingMode.HALF_UP).toString());
                        info.setCurrency(oneTimePurchaseOfferDetails.getPriceCurrencyCode());
                    }
                    // Only the first matching product triggers the parameter fetch, and the return
                    // skips the failure report.
                    onPaymentParamsFetch();
                    return;
                }
            }
        }
        // Reached on a non-OK result, a null list or no matching product, reporting code 207.
        if (listener != null) {
            listener.onFail(207,
                    BranelinSDKError.newBuilder(10034)
                            .setClientMessage("getGoogleInventoryInfoError")
                            .setErrorDomain("SDKErrorDomainSDKServer")
                            .setDomainMessage(billingResult.getDebugMessage())
                            .setDomainCode(billingResult.getResponseCode())
                            .build(), mPaymentId);
        }
        uiAction.exit();
    }

    @Override
    public void onLaunchBillingFlow(BillingResult billingResult) {
        // An OK launch does nothing here; the outcome arrives through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // 拉起google play弹出窗失败 关闭当前活动
            uiAction.exit();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // A successful update replaces queryPurchases and restarts validation at index 0.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            //支付成功
            queryPurchases = list;
            validateIndex = 0;
            if (queryPurchases.size() >= validateIndex + 1) {
                validateGooglePayReceipt(queryPurchases.get(validateIndex), queryPurchases.get(validateIndex).getPurchaseState() == Purchase.PurchaseState.PURCHASED);
                // Code 110 is sent right after validation starts, before the server answers, so it
                // can precede 104 or 103.
                if (listener != null) {
                    listener.onSuccess(110, mPaymentId);
                }
            } else {
                // An OK update with an empty list exits with no listener call.
                uiAction.exit();
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //用户取消
            if (listener != null) {
                // A user cancel reports 105 with client error 100001.
                listener.onFail(105, BranelinSDKError.newBuilder(100001)
                        .setClientMessage("Operate Canceled")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .setDomainCode(billingResult.getResponseCode())
                        .setDomainMessage(billingResult.getDebugMessage())
                        .build(), mPaymentId);
            }
            uiAction.exit();
        } else {
            //支付失败
            if (listener != null) {
                // Any other failure reports 102, using the billing response code itself as the
                // error code.
                listener.onFail(102, BranelinSDKError.newBuilder(billingResult.getResponseCode())
                        .setClientMessage(billingResult.getDebugMessage())
                        .setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
            }
            uiAction.exit();
        }
    }
}
