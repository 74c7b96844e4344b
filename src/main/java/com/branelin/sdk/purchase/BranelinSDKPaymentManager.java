/*
 * The game's entry to payments. It hands every call to SDKPurchaseDelegate, which it first
 * initialises with the game's activity (the one passed in, or the game activity the SDK holds):
 * startPayment runs catalog check, payment-method list and the chosen channel and reports through
 * BranelinSDKPaymentCallback; fetchPaymentItemDetails gives the catalog (cached 30 s); the
 * purchased-item fetches give the character's consumable and subscription orders; consumePurchase
 * marks an order as delivered; restoreSubscription re-validates the store's subscriptions; the two
 * updated-item listeners turn on the purchase poll. startLinkagePayment opens the linkage client
 * for a purchase there. validateWechatPayReceipt and checkOrderStatus ask the server about one
 * payment ID for the WeChat QR code and H5 pay screens.
 */
package com.branelin.sdk.purchase;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdGetOrderStatus;
import com.branelin.sdk.commond.task.CmdValidateWeChatReceipt;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;
import com.branelin.sdk.purchase.wechat.WechatValidateBillListener;

import java.util.HashMap;
import java.util.List;

public class BranelinSDKPaymentManager implements IPublic {

    private static final BranelinSDKPaymentManager instance = new BranelinSDKPaymentManager();

    private BranelinSDKPaymentManager() {
    }

    public static BranelinSDKPaymentManager getInstance() {
        return instance;
    }

    /**
     * Result of consumePurchase; onSuccess carries the consumed SDK order ID.
     */
    public interface OnConsumePurchaseListener extends IPublic {
        void onSuccess(String sdkOrderId);

        void onFailed(BranelinSDKError error);
    }

    /**
     * Result of checkOrderStatus: onSuccess when the order is paid, onFailed otherwise.
     */
    public interface OnCheckOrderStatusListener {
        void onSuccess();

        void onFailed(BranelinCoreError error);
    }

    /**
     * The delegate needs an activity for its mask popup; its init runs once, so later calls keep
     * the first activity.
     */
    private SDKPurchaseDelegate delegate(Activity activity) {
        SDKPurchaseDelegate delegate = SDKPurchaseDelegate.getInstance();
        Activity host = activity != null ? activity : GlobalContextHolder.getGameActivity();
        if (host != null) {
            delegate.init(host);
        }
        return delegate;
    }

    /**
     * Starts a payment of info.getItemID(). paymentProcessing gets the info with its SDK order ID
     * set; paymentFailed the reason.
     */
    public void startPayment(Activity activity, BranelinSDKPaymentInfo info, final BranelinSDKPaymentCallback callback) {
        delegate(activity).startPayment(activity, info, new InnerSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo, String sdkOrderId) {
                paymentInfo.setSdkOrderID(sdkOrderId);
                if (callback != null) {
                    callback.paymentProcessing(paymentInfo);
                }
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                if (callback != null) {
                    callback.paymentFailed(paymentInfo, error);
                }
            }
        });
    }

    /**
     * Opens the linkage client with the game's purchase data (a JSON string), or asks for the
     * client to be installed when it is missing.
     */
    public void startLinkagePayment(Activity activity, String paymentData) {
        LinkagePurchaseManager.getInstance().launchLinkage(activity, paymentData, false);
    }

    /**
     * The catalog entries of itemIDs, or all entries when itemIDs is null.
     */
    public void fetchPaymentItemDetails(String[] itemIDs, BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> listener) {
        delegate(null).fetchPaymentItemDetails(itemIDs, listener);
    }

    public void fetchUnconsumedPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        delegate(null).fetchUnconsumedPurchasedItems(characterID, listener);
    }

    /**
     * forceRefresh skips the 30 s cache.
     */
    public void fetchUnconsumedPurchasedItems(String characterID, boolean forceRefresh, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        delegate(null).fetchUnconsumedPurchasedItems(characterID, forceRefresh, listener);
    }

    public void fetchAllPurchasedItems(String characterID, BranelinSDKCallback<List<BranelinSDKPurchasedItem>> listener) {
        delegate(null).fetchAllPurchasedItems(characterID, listener);
    }

    public void fetchAllPurchasedSubscriptionItems(String characterID, BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> listener) {
        delegate(null).fetchAllPurchasedSubscriptionItems(characterID, listener);
    }

    public void consumePurchase(String sdkOrderID) {
        delegate(null).consumePurchase(sdkOrderID);
    }

    public void consumePurchase(String sdkOrderID, OnConsumePurchaseListener listener) {
        delegate(null).consumePurchase(sdkOrderID, listener);
    }

    public void restoreSubscription(RestoreSubscriptionListener listener) {
        delegate(null).restoreSubscription(listener);
    }

    /**
     * Turns on the purchase poll; callback gets new unconsumed orders of characterID (the current
     * account's game ID when null). The listener is set before the delegate's init, so a first init
     * starts polling at once (or after login).
     */
    public void setUnconsumedItemUpdatedListener(String characterID, BranelinSDKUnconsumedItemUpdatedCallback callback) {
        SDKPurchaseDelegate.getInstance().setUnconsumedItemUpdatedListener(characterID, callback);
        delegate(null);
    }

    /**
     * Turns on the purchase poll; callback gets new or changed subscriptions of characterID. Set
     * before the delegate's init, like the unconsumed listener.
     */
    public void setSubscriptionItemUpdatedListener(String characterID, BranelinSDKSubscriptionItemUpdatedCallback callback) {
        SDKPurchaseDelegate.getInstance().setSubscriptionItemUpdatedListener(characterID, callback);
        delegate(null);
    }

    /**
     * Has the server validate a WeChat payment; transactionId is WeChat's order ID when known.
     */
    public void validateWechatPayReceipt(String paymentId, String transactionId, final String itemId, String payType, final WechatValidateBillListener listener) {
        new CmdValidateWeChatReceipt().validateWeChatPayReceipt(new CmdValidateWeChatReceipt.ValidateWeChatPayReceiptListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap<String, String>() {{
                    put("itemID", itemId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap<String, String>() {{
                    put("itemID", itemId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        }, paymentId, transactionId, payType);
    }

    /**
     * Asks the server whether the payment was paid.
     */
    public void checkOrderStatus(String paymentId, final OnCheckOrderStatusListener listener) {
        new CmdGetOrderStatus().getOrderStatus(paymentId, new CmdGetOrderStatus.Callback() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFail(BranelinCoreError error) {
                if (listener != null) {
                    listener.onFailed(error);
                }
            }
        });
    }
}
