/*
 * Runs a Huawei in-app payment from an activity's lifecycle. On create it sets up HmsPayCore and
 * queries purchases that are owned but not yet consumed, then takes one of three paths fixed at
 * construction: restore, init or purchase. Restore sends subscription receipts for validation and
 * reports success at once. Init validates every pending purchase and consumes the in-app ones.
 * Purchase clears any unconsumed copy of the requested product, fetches server payment parameters,
 * launches the purchase flow, then validates and consumes the result. Every callback shares the
 * lists, counters and payment id, and each final path calls uiAction.exit().
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.ProductInfo;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateHmsPayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves a single run, because nothing in this class clears the purchase lists or
 * resets index. The host must call onActivityCreate before anything else, since that call sets
 * activity and hmsPayCore.
 */
public class HmsNativePayment implements PaymentAction {

    /**
     * not null
     */
    private final PaymentUIAction uiAction;
    /**
     * Set only in onActivityCreate. onPaymentParamsFetch and consumePurchased use it, so they must
     * run after create.
     */
    private Activity activity;
    /**
     * Null until onActivityCreate, which is why onActivityResult, buyInventory and
     * consumePurchased check it first.
     */
    private HmsPayCore hmsPayCore;

    /**
     * Filled from the purchase query with addAll. A second query would append to the first one's
     * items rather than replace them.
     */
    private final List<HmsPayCore.HmsPayBean> purchaseListInApp = new ArrayList<>();
    private final List<HmsPayCore.HmsPayBean> purchaseListSubs = new ArrayList<>();

    /**
     * Chooses the product type passed to the product query: 0 when true and 2 when false. Only the
     * purchase constructor sets it.
     */
    private boolean isInApp;
    // 已购未消耗的内购消耗完成后是否继续发起购买
    private boolean isWaitingToBuy;
    /**
     * Counts init-mode items that are finished: each validated subscription and each failed
     * validation. Exits happen when it reaches allNotConsumePurchaseSize. For example, with two
     * pending subscriptions it goes 0, 1, 2, and the second success exits because 2 <= 2.
     */
    private int index;
    /**
     * Total of the in-app and subscription items from the latest query. It is the target that
     * index is compared with.
     */
    private int allNotConsumePurchaseSize;
    /**
     * Null when built by the restore constructor. The consume paths read it through an info !=
     * null guard.
     */
    private BranelinPayInfo info;
    /**
     * Null in restore mode, so the failure paths reached in that mode test it before calling.
     */
    private BasePayManager.OnPayResultInternalListener listener;
    /**
     * True for restore and for startup reconciliation, false for a user-started purchase. It
     * decides between counting items and reporting one order's result.
     */
    private final boolean isFromInit;
    /**
     * Only the restore constructor sets this to true. It makes the query callback take the restore
     * branch and return early.
     */
    private boolean returnSubs;
    /**
     * Only the restore constructor sets this, and it is used only when returnSubs is true.
     */
    private BasePayManager.OnRestoreSubsResultListener subListener;
    /**
     * Stays empty until payment parameters arrive, so setup, query and product-lookup failures
     * report an empty payment id.
     */
    private String mPaymentId = "";

    /**
     * Restore constructor. isFromInit and returnSubs are true, while info and listener stay null,
     * so only the subListener callbacks can report results.
     */
    HmsNativePayment(PaymentUIAction uiAction, BasePayManager.OnRestoreSubsResultListener subListener) {
        this.uiAction = uiAction;
        this.subListener = subListener;
        this.isFromInit = true;
        this.returnSubs = true;
    }

    /**
     * Init or purchase constructor. returnSubs stays false, and isFromInit chooses between
     * reconciling pending items and buying info's product.
     */
    HmsNativePayment(BranelinPayInfo info, boolean isInApp, PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {

        this.info = info;
        this.isInApp = isInApp;
        this.isFromInit = isFromInit;
        this.uiAction = uiAction;
        this.listener = listener;
    }

    @Override
    public void onActivityCreate(final Activity activity, Bundle savedInstanceState) {
        this.activity = activity;

        hmsPayCore = new HmsPayCore(activity, new HmsPayCore.OnSetupListener() {
            @Override
            public void onSuccess() {
                hmsPayCore.queryPurchasesAll(activity, onQueryPurchaseFinishedListener);
            }

            @Override
            public void onFail(HmsPayResult result) {
                // Setup failure sends error 10073, with the HMS status code and message, to
                // whichever listener this mode has, then closes the UI.
                if (returnSubs) {
                    subListener.onFail(
                            BranelinSDKError.newBuilder(10073)
                                    .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .build());
                }
                if (listener != null) {
                    listener.onFail(100, BranelinSDKError.newBuilder(10073).setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                }
                uiAction.exit();
            }

            @Override
            public void onException(Throwable e) {
                // Same reporting as onFail, but the thrown exception is attached instead of the
                // status text.
                if (returnSubs) {
                    subListener.onFail(
                            BranelinSDKError.newBuilder(10073)
                                    .setClientMessage("hmsPaySetUpFail")
                                    .setErrorDomain("SDKErrorDomainSDKClient")
                                    .setException(e)
                                    .build());
                }
                if (listener != null) {
                    listener.onFail(100, BranelinSDKError.newBuilder(10073).setClientMessage("hmsPaySetUpFail").setErrorDomain("SDKErrorDomainSDKClient").setException(e).build(), mPaymentId);
                }
                uiAction.exit();
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (hmsPayCore != null)
            hmsPayCore.onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * Receives the unconsumed in-app and subscription purchases and sends control down the
     * restore, init or purchase path.
     */
    private final HmsPayCore.OnQueryPurchaseFinishedListener onQueryPurchaseFinishedListener =
            new HmsPayCore.OnQueryPurchaseFinishedListener() {
                @Override
                public void onQueryPurchaseFinished(final Activity activity, List<HmsPayCore.HmsPayBean> itemListInApp, List<HmsPayCore.HmsPayBean> itemListSubs) {
                    purchaseListInApp.addAll(itemListInApp);
                    purchaseListSubs.addAll(itemListSubs);
                    // Taken from this query's two lists only, not from the accumulated fields.
                    allNotConsumePurchaseSize = itemListInApp.size() + itemListSubs.size();
                    LogUtil.d("Hms Purchased unconsumed InApp items：" + purchaseListInApp);
                    LogUtil.d("Hms Purchased unconsumed subs items：" + purchaseListSubs);

                    // In restore mode each subscription receipt is sent for validation and its
                    // outcome is only logged. The UI exits and success is reported straight after
                    // the requests are sent, without waiting for any answer.
                    if (returnSubs) {
                        for (HmsPayCore.HmsPayBean bean : purchaseListSubs) {
                            new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
                                @Override
                                public void onSuccess() {
                                    LogUtil.d("恢复订阅中---验证票据成功");
                                }

                                @Override
                                public void onFail(BranelinSDKError e) {
                                    LogUtil.e("恢复订阅中---验证票据失败：" + e.toString());
                                }
                            }, bean.getPurchaseOriginData(), bean.getSignature(), bean.getSignatureAlgorithm());
                        }
                        LogUtil.e("uiAction--9-1");
                        uiAction.exit();
                        subListener.onSuccess();
                        return;
                    }

                    // Nothing to consumePurchases and acknowledgePurchase.
                    if (allNotConsumePurchaseSize <= 0) {
                        LogUtil.d("onQueryPurchaseFinished purchaseListAll.size is 0");
                        if (isFromInit) {
                            LogUtil.e("uiAction--5");
                            uiAction.exit();
                            return;
                        }

                    } else { // Validate the pending purchases, in-app ones are consumed afterwards.
                        // In init mode every pending item is validated. In-app ones are consumed
                        // after validation succeeds; subscriptions are only counted.
                        if (isFromInit) {
                            for (HmsPayCore.HmsPayBean bean : purchaseListInApp) {
                                LogUtil.d("HmsPayModule---init---queuing validate inApp receipt");
                                validateHmsPayReceipt(bean, true);
                            }
                            for (HmsPayCore.HmsPayBean bean : purchaseListSubs) {
                                LogUtil.d("HmsPayModule---init---queuing validate subs receipt");
                                validateHmsPayReceipt(bean, false);
                            }
                        }
                    }
                    LogUtil.d("onQueryPurchaseFinished--2");
                    // Purchase mode always looks up the requested product, even when items are
                    // pending. A pending copy of that same product is handled in the product-query
                    // callback.
                    if (!isFromInit) {
                        LogUtil.d("onQueryPurchaseFinished--3");
                        // The double-brace list is an anonymous ArrayList subclass holding only
                        // info's item id.
                        hmsPayCore.querySkuDetails(activity, isInApp ? 0 : 2, new ArrayList<String>() {{
                            add(info.getItemId());
                        }}, onQuerySkuDetailsFinishedListener);
                    }
                }

                @Override
                public void onFail(HmsPayResult result) {
                    // A query failure reports error 10034 to whichever listener exists and closes
                    // the UI.
                    if (returnSubs) {
                        subListener.onFail(
                                BranelinSDKError.newBuilder(10034)
                                        .setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .build());
                    }
                    if (listener != null) {
                        listener.onFail(100, BranelinSDKError.newBuilder(10034).setClientMessage("code:" + result.getStatusCode() + "---msg:" + result.getStatusMsg()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    }
                    uiAction.exit();
                }

                @Override
                public void onException(Throwable e) {
                    if (returnSubs) {
                        subListener.onFail(
                                BranelinSDKError.newBuilder(10034)
                                        .setClientMessage("getHmsInventoryInfoError")
                                        .setErrorDomain("SDKErrorDomainSDKClient")
                                        .setException(e)
                                        .build());
                    }
                    if (listener != null) {
                        listener.onFail(100, BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").setException(e).build(), mPaymentId);
                    }
                    uiAction.exit();
                }

            };


    /**
     * Checks that the requested item exists for the product type that was queried. The response
     * code matches that type: 0 for in-app, 2 otherwise.
     */
    private final HmsPayCore.OnQuerySkuDetailsFinishedListener onQuerySkuDetailsFinishedListener = new HmsPayCore.OnQuerySkuDetailsFinishedListener() {

        @Override
        public void onQuerySkuDetailsFinished(int responseCode, List<ProductInfo> skuDetails) {
            LogUtil.d("Query inventory finished.");
            // 查询成功
            if (0 == responseCode) {
                // Set when the returned products include info's item id. If not, failure 207 is
                // reported and the UI exits.
                boolean hasTheGoodsId = false;
                for (ProductInfo skuDetail : skuDetails) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());
                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        LogUtil.d("The item to be purchased is not consumed, and begins validate receipt.");

                        // 判断是否有未消耗的内购商品
                        boolean isExistConsume = false;
                        // A pending purchase matches when its product id contains the requested id
                        // as a substring, so an exact match also counts.
                        for (HmsPayCore.HmsPayBean purchase : purchaseListInApp) {
                            LogUtil.d("onQuerySkuDetailsFinished---purchase.getSkus---" + purchase.getData().getProductName());
                            if (purchase.getData().getProductId().contains(skuDetail.getProductId())) {
                                LogUtil.d("onQuerySkuDetailsFinished---支付前存在未消耗的内购，进行验票消耗");
                                // Makes the consume callback start the new purchase only after the
                                // old copy is consumed, so the two purchases of one item never
                                // overlap.
                                isWaitingToBuy = true;
                                validateHmsPayReceipt(purchase, true);
                                BranelinSDKEvents.logSDKInfo("SDK_PurchasedNoBeConsumed", new HashMap<String, String>(){{
                                    put("sdkOrderID",info.getSdkOrderId());
                                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                                isExistConsume = true;
                            }
                        }

                        // No pending copy of the item, so payment parameters are fetched at once.
                        if (!isExistConsume) {
                            LogUtil.d("InApp is not exist consume before pay,go to onPaymentParamsFetch");
                            onPaymentParamsFetch();
                        }
                        hasTheGoodsId = true;
                    }
                }
                if (!hasTheGoodsId) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null) {
                        listener.onFail(207, BranelinSDKError.newBuilder(10034)
                                .setClientMessage("getHmsInventoryInfoError")
                                .setErrorDomain("SDKErrorDomainSDKServer")
                                .setDomainMessage("The itemId does not exist in Hms Console.")
                                .build(), mPaymentId);
                    }
                    LogUtil.e("uiAction--12");
                    uiAction.exit();
                }
            } else if (2 == responseCode) {
                // The non-in-app path does no consumption check. A matching product goes straight
                // to fetching payment parameters.
                boolean hasTheGoodsId = false;
                for (ProductInfo skuDetail : skuDetails) {
                    LogUtil.d("onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getProductId());
                    if (skuDetail.getProductId().equals(info.getItemId())) {
                        hasTheGoodsId = true;
                        onPaymentParamsFetch();
                    }
                }
                // Same missing-item handling as the in-app path, but the error domain is the
                // client one and the message names the item id.
                if (!hasTheGoodsId) {
                    LogUtil.e("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.");
                    if (listener != null) {
                        listener.onFail(207, BranelinSDKError.newBuilder(10034)
                                .setClientMessage("The itemId(" + info.getItemId() + ") does not exist in AppGallery Connect.")
                                .setErrorDomain("SDKErrorDomainSDKClient")
                                .build(), mPaymentId);
                    }
                    LogUtil.e("onQuerySkuDetailsFinished---uiAction");
                    uiAction.exit();
                }
            }
        }


        @Override
        public void onFail(HmsPayResult result) {
            if (listener != null) {
                listener.onFail(207, BranelinSDKError.newBuilder(10034)
                        .setClientMessage("code---" + result.getStatusCode() + "---msg:" + result.getStatusMsg())
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build(), mPaymentId);
            }
            LogUtil.e("onQuerySkuDetailsFinishedListener---onFail");
            uiAction.exit();
        }

        @Override
        public void onException(Throwable e) {
            if (listener != null) {
                listener.onFail(207, BranelinSDKError.newBuilder(10034).setClientMessage("getHmsInventoryInfoError").setErrorDomain("SDKErrorDomainSDKClient").setException(e).build(), mPaymentId);
            }
            LogUtil.e("onQuerySkuDetailsFinishedListener---onException");
            uiAction.exit();
        }
    };


    /**
     * Sends the purchase's original data, signature and algorithm for server validation. On
     * success it reports 104, then either consumes an in-app item or finishes a subscription. On
     * failure it reports 103 in purchase mode, or counts the item in init mode.
     */
    private void validateHmsPayReceipt(final HmsPayCore.HmsPayBean purchase, final boolean isInApp) {
        LogUtil.d("Start validation:" + purchase);
        LogUtil.e("index is " + index);
        new CmdValidateHmsPayReceipt().validateHmsPayReceipt(new CmdValidateHmsPayReceipt.ValidateHmsPayReceiptListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateHmsPayReceiptSuccess", new HashMap<String, String>(){{
                    put("itemID", purchase.getData().getProductId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                if (listener != null) {
                    LogUtil.d("onValidateHmsReceiptSuccess");
                    listener.onSuccess(104, mPaymentId);
                }
                // In init mode a subscription is counted at once. An in-app item is left to the
                // consume callbacks.
                if (isFromInit) {
                    if (isInApp) {
                        // 消耗
                        consumePurchased(purchase);
                    } else {
                        index++;
                        if (allNotConsumePurchaseSize <= index) {
                            LogUtil.e("validateHmsPayReceipt---uiAction---80");
                            uiAction.exit();
                        }
                    }
                } else {
                    // In purchase mode an in-app item goes on to consumption, where 106 is
                    // reported. A subscription ends the flow here.
                    if (isInApp) {
                        // 消耗
                        consumePurchased(purchase);
                    } else {
                        LogUtil.e("validateHmsPayReceipt---uiAction---81");
                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onFail(BranelinSDKError e) {
                BranelinSDKEvents.logSDKError("SDK_validateHmsPayReceiptFail", new HashMap<String, String>(){{
                    put("itemID", purchase.getData().getProductId());
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("validation failed：" + e.toString());
                // A purchase-mode failure ends the flow with 103. In init mode the failed item is
                // counted so the remaining items can still finish.
                if (!isFromInit) {
                    listener.onFail(103, e, mPaymentId);
                    LogUtil.e("uiAction--19");
                    uiAction.exit();
                } else {
                    index++;
                    if (allNotConsumePurchaseSize <= index) {
                        LogUtil.e("uiAction--80");
                        uiAction.exit();
                    }
                }
            }

        }, purchase.getPurchaseOriginData(), purchase.getSignature(), purchase.getSignatureAlgorithm());

    }

    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {

            @Override
            public void onSucceed(BranelinSDKPaymentParams sdkPaymentParams) {
                // Stored before buyInventory so that every later callback reports with this
                // payment id.
                mPaymentId = sdkPaymentParams.getPaymentId();
                LogUtil.d("Pull the payment parameter successfully, initiate payment.");
                // A type of "0" launches an in-app purchase (0). Any other type launches type 2.
                buyInventory(activity, sdkPaymentParams.getType().equals("0") ? 0 : 2, info, sdkPaymentParams.getDeveloperPayload());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, String>(){{
                    put("sdkOrderID",info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError e) {
                // No payment id exists yet at this point, so an empty one is passed.
                if (listener != null) listener.onFail(101, e, "");
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, String>(){{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("onPaymentParamsFetch---uiAction");
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * Starts the HMS purchase UI and logs the launch. Without hmsPayCore it can only close the UI.
     */
    private void buyInventory(Activity activity, int productType, BranelinPayInfo info, String developerPayload) {
        if (hmsPayCore != null) {
            hmsPayCore.launchPurchaseFlow(activity, productType, info, developerPayload, onLaunchPurchaseFinishedListener);
            BranelinSDKEvents.logSDKInfo("HmsLaunchPurchaseFlow", new HashMap<String, String>(){{
                put("itemID", info.getItemId());
                put("sdkOrderID",info.getSdkOrderId());
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        } else {
            LogUtil.e("buyInventory---uiAction");
            uiAction.exit();
        }
    }

    /**
     * Asks HmsPayCore to consume the item, and the result arrives in onConsumeFinishedListener.
     * The request event is logged even when hmsPayCore is null.
     */
    private void consumePurchased(final HmsPayCore.HmsPayBean purchase) {
        if (hmsPayCore != null) {
            hmsPayCore.consumePurchases(activity, purchase, onConsumeFinishedListener);
        }
        BranelinSDKEvents.logSDKInfo("HmsConsumePurchasedItemRequest", new HashMap<String, String>(){{
            // info is null for the restore constructor, hence the guard.
            put("sdkOrderID",info != null? info.getSdkOrderId(): "");
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Handles the result of the purchase UI: validation and consumption on success, result codes
     * 105 or 102 on failure.
     */
    private final HmsPayCore.OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener = new HmsPayCore.OnLaunchPurchaseFinishedListener() {
        @Override
        public void onLaunchPurchaseFinished(HmsPayCore.HmsPayBean result) {
            LogUtil.d("onLaunchPurchaseFinished.");
            BranelinSDKEvents.logSDKInfo("HmsPayPurchaseFinished", new HashMap<String, Object>(){{
                put("sdkOrderID", info.getSdkOrderId());
                put("payResult", result.getData().getPurchaseState());
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            InAppPurchaseData purchaseData = result.getData();
            // Only purchase state 0 goes on to validation. Purchase type 0 counts as in-app, so
            // that item is consumed after validation.
            if (0 == purchaseData.getPurchaseState()) {
                // 验票
                validateHmsPayReceipt(result, purchaseData.getPurchaseType() == 0);
            }
            // 110 is reported whatever the purchase state, after validation has been started.
            if (listener != null) {
                listener.onSuccess(110, mPaymentId);
            }
        }

        @Override
        public void onFail(HmsPayResult result) {
            // 购买失败
            LogUtil.e("Purchase fail---errorCode：" + result.getStatusCode() + "---msg：" + result.getStatusMsg());

            // Status 60000 is reported as 105 with an "Operate Canceled" error. Any other status
            // is reported as 102 with a null error.
            listener.onFail(
                    result.getStatusCode() == 60000? 105:102,
                    result.getStatusCode() == 60000? BranelinSDKError.newBuilder(100001).setClientMessage("Operate Canceled").setErrorDomain("SDKErrorDomainSDKClient").build():null,
                    mPaymentId);
            LogUtil.e("onLaunchPurchaseFinished---uiAction");
            uiAction.exit();
        }

        @Override
        public void onException(Throwable e) {
            // 购买异常
            LogUtil.e("onLaunchPurchaseFinished---uiAction");
            // An exception is always reported as 102 with no error object.
            listener.onFail(102, null, mPaymentId);
            uiAction.exit();
        }
    };


    /**
     * Receives consumption results from three sources: a pre-purchase clearing, a purchase-mode
     * item, or an init-mode item.
     */
    private final HmsPayCore.OnConsumeFinishedListener onConsumeFinishedListener = new HmsPayCore.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(HmsPayCore.HmsPayBean purchase) {
            LogUtil.d("Consume finished");
            // Checked first, so a clearing done before a purchase starts that purchase instead of
            // reporting 106 or exiting.
            if (isWaitingToBuy) {
                isWaitingToBuy = false;
                LogUtil.d("Finishing the consumption of old items and starting a new purchase");
                onPaymentParamsFetch();
            } else if (!isFromInit) {
                listener.onSuccess(106, mPaymentId);
                LogUtil.e("onConsumeFinished---uiAction---not from init");
                uiAction.exit();
            } else {
                // 每先于当前支持商品的已购商品消耗完成
                if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinished---uiAction");
                    uiAction.exit();
                }
            }
            BranelinSDKEvents.logSDKInfo("HmsConsumePurchasedItemSuc", new HashMap<String, String>(){{
                put("sdkOrderID", info != null? info.getSdkOrderId(): "");
            }}, new BranelinSDKModuleInfo("sdk", "purchase"));
        }

        @Override
        public void onFail(HmsPayResult result) {
            BranelinSDKEvents.logSDKError("HmsConsumePurchasedItemFailed", new HashMap<String, String>(){{
                put("sdkOrderID", info != null? info.getSdkOrderId(): "");
            }}, BranelinSDKError.newBuilder(10074)
                    .setClientMessage("consumePurchasedFail")
                    .setDomainCode(result.getStatusCode())
                    .setDomainMessage(result.getStatusMsg())
                    .setErrorDomain("SDKErrorDomainSDKServer")
                    .build(), new BranelinSDKModuleInfo("sdk", "purchase"));
            LogUtil.e("Consume fail---errorCode：" + result.getStatusCode() + "---msg：" + result.getStatusMsg());
            if (isFromInit) {
                if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinishedListener---uiAction");
                    uiAction.exit();
                }
            }
        }

        @Override
        public void onException(Throwable e) {
            // Same init-mode count check as the other consume paths, with nothing logged.
            if (isFromInit) {
                // 每先于当前支持商品的已购商品消耗完成
                if (allNotConsumePurchaseSize <= index) {
                    LogUtil.e("onConsumeFinishedListener---uiAction");
                    uiAction.exit();
                }
            }
        }
    };

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityDestroy(Activity activity) {

    }
}
