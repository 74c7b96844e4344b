/*
 * Wraps the Huawei IAP client calls behind callback interfaces: environment setup, owned-purchase
 * and product-detail queries, launching checkout, and consuming a bought item. Every call is
 * asynchronous and reports to a listener. Failures split into onFail, which carries the status
 * code and message of an IapApiException, and onException for any other throwable. The constructor
 * starts setup and keeps its listener, and launchPurchaseFlow stores its listener in a field. Both
 * are needed because the login and checkout pages return through onActivityResult, which the
 * hosting activity must forward here. Purchases travel as HmsPayBean, which parses the purchase
 * JSON once.
 */
package com.branelin.sdk.purchase.hms;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.InAppPurchaseData;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.iap.util.IapClientHelper;
import com.huawei.hms.support.api.client.Status;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HmsPayCore {
    private final OnSetupListener onSetupListener;

    /**
     * Setup ends through onSuccess, onFail or onException on the given listener. When a login page
     * is shown instead, the outcome is deferred to onActivityResult.
     */
    public HmsPayCore(Activity activity, OnSetupListener onSetupListener) {
        this.onSetupListener = onSetupListener;
        // Check whether the IAP environment is ready on this device.
        final Task<IsEnvReadyResult> task = Iap.getIapClient(activity).isEnvReady();

        task.addOnSuccessListener(new OnSuccessListener<IsEnvReadyResult>() {
            public void onSuccess(IsEnvReadyResult result) {
                onSetupListener.onSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            public void onFailure(Exception e) {
                // Determine whether the exception is caused by the fact that the environment cannot be initialized.
                if (e instanceof IapApiException) {
                    LogUtil.e("HmsPayCore error:" + e.toString());
                    Status status = ((IapApiException) e).getStatus();
                    // Only the not-logged-in status is treated as recoverable. If it has a
                    // resolution, the login page opens and the outcome arrives in onActivityResult
                    // under LOGIN_HMS_REQUEST_CODE; every other status fails setup at once.
                    if (status.getStatusCode() == OrderStatusCode.ORDER_HWID_NOT_LOGIN) {
                        // Bring up the HMS Core activity window of the device.
                        // Display the redirected page to the user to handle the error.
                        // Start the activity and wait for users to process the error on the Activity to return the result.
                        if (status.hasResolution()) {
                            try {
                                status.startResolutionForResult(activity, LOGIN_HMS_REQUEST_CODE);
                            } catch (IntentSender.SendIntentException exp) {
                                onSetupListener.onFail(new HmsPayResult(exp));
                            }
                        } else {
                            onSetupListener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                        }
                    } else {
                        onSetupListener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                    }
                } else {
                    onSetupListener.onException(e);
                }
            }
        });
    }

    /**
     * 查询当前没有消耗掉的购买
     */
    public void queryPurchasesAll(final Activity activity, final OnQueryPurchaseFinishedListener listener) {
        // Chains two owned-purchase queries: price type 0 first, then price type 2 only after the
        // first succeeds. A failure in the first query means the second never runs.
        innerQueryNotConsumedPurchase(activity, 0, new OnQueryPurchaseFinishedListener() {
            @Override
            public void onQueryPurchaseFinished(Activity thisActivity, List<HmsPayBean> purchasesListInApp, List<HmsPayBean> purchasesListSubs) {
                innerQueryNotConsumedPurchase(activity, 2, new OnQueryPurchaseFinishedListener() {
                    @Override
                    public void onQueryPurchaseFinished(Activity thisActivity, List<HmsPayBean> purchasesListSubs, List<HmsPayBean> purchasesListSubsHistory) {
                        // The inner callback's first list parameter is named purchasesListSubs and
                        // shadows the outer one. It holds the price-type-2 list, while
                        // purchasesListInApp is the list captured from the first query.
                        listener.onQueryPurchaseFinished(thisActivity, purchasesListInApp, purchasesListSubs);
                    }

                    @Override
                    public void onFail(HmsPayResult result) {
                        listener.onFail(result);
                    }

                    @Override
                    public void onException(Throwable e) {
                        listener.onException(e);
                    }
                });
            }

            @Override
            public void onFail(HmsPayResult result) {
                listener.onFail(result);
            }

            @Override
            public void onException(Throwable e) {
                listener.onException(e);
            }
        });
    }

    /**
     * Builds one HmsPayBean per owned purchase of the given price type. The list goes in the first
     * list argument, and the second list argument is always null.
     */
    private void innerQueryNotConsumedPurchase(final Activity activity,final int skuType, final OnQueryPurchaseFinishedListener listener) {
        OwnedPurchasesReq req = new OwnedPurchasesReq();
        req.setPriceType(skuType);
        Task<OwnedPurchasesResult> task = Iap.getIapClient(activity).obtainOwnedPurchases(req);
        // Add a callback for execution success.
        task.addOnSuccessListener(new OnSuccessListener<OwnedPurchasesResult>() {
            @Override
            public void onSuccess(OwnedPurchasesResult result) {
                // Obtain the execution result.
                if (result != null && result.getInAppPurchaseDataList() != null) {
                    List<HmsPayBean> purchasesListInApp = new ArrayList<>();
                    for (int i = 0; i < result.getInAppPurchaseDataList().size(); i++) {
                        String unConsumedItem = result.getInAppPurchaseDataList().get(i);
                        // Data and signature lists are read in parallel by index, so data entry 2
                        // is paired with signature entry 2, and each index must refer to the same
                        // purchase.
                        String signature = result.getInAppSignature().get(i);
                        try {
                            purchasesListInApp.add(new HmsPayBean(unConsumedItem, signature, result.getSignatureAlgorithm()));
                        } catch (JSONException e) {
                            listener.onException(e);
                        }
                    }
                    listener.onQueryPurchaseFinished(activity, purchasesListInApp, null);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    Status status = apiException.getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * Asks IAP for the details of the given product IDs of one price type. The answer is returned
     * with that same skuType, so a caller querying several types can tell the answers apart.
     */
    public void querySkuDetails(final Activity activity, final int skuType, List<String> skuList, final OnQuerySkuDetailsFinishedListener listener) {
        // Call the obtainProductInfo API to query the details of the products.
        // Restrict products based on the type provided on HUAWEI IAP.
        ProductInfoReq req = new ProductInfoReq();
        req.setPriceType(skuType);
        // Construct a set of productId(s) to be queried. The productId(s) are specified by you during the HUAWEI IAP product configuration.
        req.setProductIds(skuList);
        // obtainProductInfo: Call the method to obtain product details.
        Task<ProductInfoResult> task = Iap.getIapClient(activity).obtainProductInfo(req);
        task.addOnSuccessListener(new OnSuccessListener<ProductInfoResult>() {
            @Override
            public void onSuccess(ProductInfoResult result) {
                // Obtain the result of the product information.
                List<ProductInfo> productList = result.getProductInfoList();
                // The product list is passed on exactly as IAP returns it, with no null check or
                // conversion.
                listener.onQuerySkuDetailsFinished(skuType, productList);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    apiException.getStatusCode();
                    listener.onFail(new HmsPayResult(apiException.getStatus().getStatusCode(), apiException.getStatus().getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * The listener is stored in a field before the request because the checkout result comes back
     * through onActivityResult, not through this task. A later call replaces the stored listener,
     * so only one purchase flow is tracked at a time.
     */
    public void launchPurchaseFlow(final Activity activity, int priceType, BranelinPayInfo payInfo, String reservedInfo, final OnLaunchPurchaseFinishedListener listener) {
        onLaunchPurchaseFinishedListener = listener;
        // Construct a PurchaseIntentReq object.
        PurchaseIntentReq req = new PurchaseIntentReq();
        // priceType: In-app product type.
        // productId: ID of the product to be paid. The ID is the same as that set on HUAWEI IAP.
        // developerPayload: Developer-defined information.
        req.setProductId(payInfo.getItemId());
        req.setPriceType(priceType);
        req.setDeveloperPayload(reservedInfo);

        Task<PurchaseIntentResult> task = Iap.getIapClient(activity).createPurchaseIntent(req);
        task.addOnSuccessListener(new OnSuccessListener<PurchaseIntentResult>() {
            @Override
            public void onSuccess(PurchaseIntentResult result) {
                // Obtain the payment result.
                Status status = result.getStatus();
                // A resolution means the checkout page can open, and the purchase outcome then
                // arrives in onActivityResult under PURCHASE_HMS_REQUEST_CODE. Without one, the
                // flow fails here with the status code and message.
                if (status.hasResolution()) {
                    try {
                        // Open the checkout page UI passing in the obtained pending intent.
                        status.startResolutionForResult(activity, PURCHASE_HMS_REQUEST_CODE);
                    } catch (IntentSender.SendIntentException exp) {
                        listener.onFail(new HmsPayResult(exp));
                    }
                } else {
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * Set only by launchPurchaseFlow and read by the purchase branch of onActivityResult, so a
     * purchase result arriving before any launch would find it null.
     */
    private OnLaunchPurchaseFinishedListener onLaunchPurchaseFinishedListener;

    /**
     * Routes a result by request code to the login flow or the purchase flow started in this
     * class; any other request code is ignored.
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == LOGIN_HMS_REQUEST_CODE) {
            // Success is decided by the presence of data alone: any non-null Intent counts as a
            // completed login and finishes setup through onSuccess.
            if (data == null) {
                onSetupListener.onFail(new HmsPayResult(new Exception("login return data is null")));
            } else {
                IapClientHelper.parseRespCodeFromIntent(data);
                IapClientHelper.parseCarrierIdFromIntent(data);
                onSetupListener.onSuccess();
            }
        } else if (requestCode == PURCHASE_HMS_REQUEST_CODE) {
            // Call the parsePurchaseResultInfoFromIntent to parse the data returned by the launchPurchase API.
            if (data == null) {
                onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(new Exception("purchase return data is null")));
            } else {
                // On a successful return code, the raw purchase JSON, its signature and the
                // signature algorithm are wrapped in an HmsPayBean. Any other code becomes onFail
                // with the return code and error message.
                PurchaseResultInfo purchaseResultInfo = Iap.getIapClient(activity).parsePurchaseResultInfoFromIntent(data);
                // A return code of 0 means the purchase succeeded.
                if (purchaseResultInfo.getReturnCode() == 0) {
                    String inAppPurchaseData = purchaseResultInfo.getInAppPurchaseData();
                    String inAppSignature = purchaseResultInfo.getInAppDataSignature();
                    String signatureAlgorithm = purchaseResultInfo.getSignatureAlgorithm();
                    try {
                        onLaunchPurchaseFinishedListener.onLaunchPurchaseFinished(new HmsPayBean(inAppPurchaseData, inAppSignature, signatureAlgorithm));
                    } catch (JSONException e) {
                        onLaunchPurchaseFinishedListener.onException(e);
                    }
                } else {
                    onLaunchPurchaseFinishedListener.onFail(new HmsPayResult(purchaseResultInfo.getReturnCode(), purchaseResultInfo.getErrMsg()));
                }
            }
        }
    }

    /**
     * Consumes a purchase by the token taken from the bean's parsed data. The same bean is handed
     * back on success, so the caller knows which item was consumed.
     */
    public void consumePurchases(Activity activity, final HmsPayBean bean, final OnConsumeFinishedListener listener) {
        ConsumeOwnedPurchaseReq consumeOwnedPurchaseReq = new ConsumeOwnedPurchaseReq();
        consumeOwnedPurchaseReq.setPurchaseToken(bean.getData().getPurchaseToken());
        Task<ConsumeOwnedPurchaseResult> task = Iap.getIapClient(activity).consumeOwnedPurchase(consumeOwnedPurchaseReq);
        // Add callbacks for the execution results of consumption delivery.
        task.addOnSuccessListener(new OnSuccessListener<ConsumeOwnedPurchaseResult>() {
            @Override
            public void onSuccess(ConsumeOwnedPurchaseResult result) {
                // Consumption succeeded. The delivered product can be bought again.
                listener.onConsumeFinished(bean);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof IapApiException) {
                    Status status = ((IapApiException) e).getStatus();
                    listener.onFail(new HmsPayResult(status.getStatusCode(), status.getStatusMessage()));
                } else {
                    listener.onException(e);
                }
            }
        });
    }

    /**
     * Failure callbacks shared by all listeners here. onFail gets IAP status errors and failures
     * wrapped as a throwable in HmsPayResult; onException gets any other throwable, including JSON
     * parse errors.
     */
    interface BaseHmsResultListener {
        void onFail(HmsPayResult result);

        void onException(Throwable e);
    }

    interface OnSetupListener extends BaseHmsResultListener {
        void onSuccess();
    }

    interface OnQueryPurchaseFinishedListener extends BaseHmsResultListener {
        void onQueryPurchaseFinished(Activity activity, List<HmsPayBean> purchasesListInApp, List<HmsPayBean> purchasesListSubs);
    }

    interface OnQuerySkuDetailsFinishedListener extends BaseHmsResultListener {
        void onQuerySkuDetailsFinished(int skuType, List<ProductInfo> productInfoList);
    }

    interface OnLaunchPurchaseFinishedListener extends BaseHmsResultListener {
        void onLaunchPurchaseFinished(HmsPayBean bean);
    }

    interface OnConsumeFinishedListener extends BaseHmsResultListener {
        void onConsumeFinished(HmsPayBean bean);
    }

    /**
     * Distinct request codes that let onActivityResult tell the login resolution from the checkout
     * resolution. They must not clash with other request codes the host activity uses.
     */
    private static final int LOGIN_HMS_REQUEST_CODE = 6666;
    private static final int PURCHASE_HMS_REQUEST_CODE = 7777;

    /**
     * Holds one purchase in both raw and parsed form, keeping the raw JSON and signature unchanged
     * alongside the signature algorithm.
     */
    static class HmsPayBean {
        private String purchaseOriginData;
        private InAppPurchaseData data;
        private String signature;
        private String signatureAlgorithm;

        /**
         * Parses the JSON in the constructor, so a bean exists only for data that
         * InAppPurchaseData could read; a parse failure throws JSONException to the caller.
         */
        HmsPayBean(String purchaseOriginData, String signature, String signatureAlgorithm) throws JSONException {
            this.purchaseOriginData = purchaseOriginData;
            this.data = new InAppPurchaseData(purchaseOriginData);
            this.signature = signature;
            this.signatureAlgorithm = signatureAlgorithm;
        }

        public InAppPurchaseData getData() {
            return data;
        }

        public String getPurchaseOriginData() {
            return purchaseOriginData;
        }

        public String getSignature() {
            return signature;
        }

        public String getSignatureAlgorithm() {
            return signatureAlgorithm;
        }

        /**
         * Prints the raw data, signature and algorithm, but not the parsed object.
         */
        @Override
        public String toString() {
            return "HmsPayBean{" +
                    "purchaseOriginData='" + purchaseOriginData + '\'' +
                    ", signature='" + signature + '\'' +
                    ", signatureAlgorithm='" + signatureAlgorithm + '\'' +
                    '}';
        }
    }

}
