/*
 * Runs one ONE store billing session through the GAA SDK. It signs the user in, connects a
 * PurchaseClient and settles any pending purchase, then can look up the product and launch a new
 * purchase. Control runs silentSignIn → startConnection → queryPurchasesAsync. A pending purchase
 * goes through validateOneStorePayReceipt and handlePurchase. When isInit is false the chain
 * continues into queryProductDetailsAsync, onPaymentParamsFetch and launchPurchaseFlow, and that
 * purchase's outcome arrives in purchasesUpdatedListener. The callbacks share activity,
 * purchaseClient, productDetail and mPaymentId, so onActivityCreate must be called first. Every
 * final path reports to iapListener and then calls uiAction.exit when a UI action exists.
 */
package com.branelin.sdk.purchase.onestore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gaa.sdk.auth.GaaSignInClient;
import com.gaa.sdk.iap.AcknowledgeListener;
import com.gaa.sdk.iap.AcknowledgeParams;
import com.gaa.sdk.iap.ConsumeListener;
import com.gaa.sdk.iap.ConsumeParams;
import com.gaa.sdk.iap.IapResult;
import com.gaa.sdk.iap.IapResultListener;
import com.gaa.sdk.iap.ProductDetail;
import com.gaa.sdk.iap.ProductDetailsListener;
import com.gaa.sdk.iap.ProductDetailsParams;
import com.gaa.sdk.iap.PurchaseClient;
import com.gaa.sdk.iap.PurchaseClientStateListener;
import com.gaa.sdk.iap.PurchaseData;
import com.gaa.sdk.iap.PurchaseFlowParams;
import com.gaa.sdk.iap.PurchasesUpdatedListener;
import com.gaa.sdk.iap.QueryPurchasesListener;
import com.gaa.sdk.iap.StoreInfoListener;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.R;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.commond.task.CmdValidateOneStorePayReceipt;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.Collections;
import java.util.List;

public class OneStoreNativePayment implements PaymentAction {

    /**
     * Null until onActivityCreate; every SDK client, toast and string lookup below reads it.
     */
    private Activity activity;
    /**
     * Stays empty until onPaymentParamsFetch succeeds, so reports sent before that, including
     * every report in the isInit flow, carry it empty.
     */
    private String mPaymentId = "";
    /**
     * Null in the manager's init flows; it is only read on paths guarded by !isInit, through
     * queryProductDetailsAsync and onPaymentParamsFetch.
     */
    private BranelinPayInfo info;
    /**
     * Picks the "inapp" or "subscription" product type for every query. It also decides between
     * consume and acknowledge in handlePurchase, and is passed negated to receipt validation.
     */
    private boolean isInApp;
    private PaymentAction.PaymentUIAction uiAction;
    private BasePayManager.OnPayResultInternalListener iapListener;
    /**
     * Built anew by each startConnection call, then ended and set to null in onActivityDestroy.
     */
    PurchaseClient purchaseClient;
    /**
     * First result of queryProductDetailsAsync; onPaymentParamsFetch reads its product id.
     */
    ProductDetail productDetail;
    /**
     * True for background checks: no interactive sign-in, no new purchase and no "already
     * purchased" toast.
     */
    boolean isInit;

    /**
     * Only stores the arguments; no SDK work starts until onActivityCreate.
     */
    public OneStoreNativePayment(BranelinPayInfo info, boolean isInApp, PaymentAction.PaymentUIAction uiAction, BasePayManager.OnPayResultInternalListener iapListener, boolean isInit) {
        this.info = info;
        this.isInApp = isInApp;
        this.uiAction = uiAction;
        this.iapListener = iapListener;
        this.isInit = isInit;
    }

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        // Must be set before silentSignIn, because GaaSignInClient.getClient takes it.
        this.activity = activity;
        silentSignIn();
    }

    /**
     * Tries sign-in without UI. On success it connects. On failure, init mode reports and exits
     * instead of showing a login screen, while a user payment falls back to launchSignInFlow. This
     * method is also re-entered after a store update and after response code 10.
     */
    public void silentSignIn() {
        GaaSignInClient.getClient(activity)
                .silentSignIn(signInResult -> {
                    LogUtil.i("purchase", "onestore silentSignIn result:" + signInResult.getMessage() + "-" + signInResult.getCode());
                    if(signInResult.isSuccessful()) {
                        startConnection();
                    } else {
                        if(isInit) {
                            iapListener.onFail(209, BranelinSDKError.newBuilder(signInResult.getCode()).setClientMessage(signInResult.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                            if(uiAction != null) {
                                uiAction.exit();
                            }
                        } else {
                            launchSignInFlow();
                        }
                    }
                });
    }

    /**
     * Interactive sign-in. Failure here is final: it is reported with the localized login-failed
     * text prefixed to the SDK message.
     */
    public void launchSignInFlow() {
        GaaSignInClient.getClient(activity)
                .launchSignInFlow(activity, signInResult -> {
                    LogUtil.i("purchase", "onestore launchSignInFlow result:" + signInResult.getMessage() + "-" + signInResult.getCode());
                    if(signInResult.isSuccessful()) {
                        startConnection();
                    } else {
                        iapListener.onFail(209, BranelinSDKError.newBuilder(signInResult.getCode()).setClientMessage(activity.getString(R.string.Login_failed_please_try_again_later)+ signInResult.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                        if(uiAction != null) {
                            uiAction.exit();
                        }
                    }
                });
    }

    /**
     * Registers purchasesUpdatedListener on the new client so that launchPurchaseFlow results
     * reach it. After a successful setup, pending purchases are checked before any new purchase is
     * attempted.
     */
    public void startConnection() {
        purchaseClient = PurchaseClient.newBuilder(activity).setListener(purchasesUpdatedListener).build();
        purchaseClient.startConnection(new PurchaseClientStateListener() {
            @Override
            public void onSetupFinished(IapResult result) {
                LogUtil.i("purchase", "onestore startConnection result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
                if(result.isSuccess()) {
                    queryPurchasesAsync();
                } else {
                    iapListener.onFail(209, BranelinSDKError.newBuilder(result.getResponseCode()).setClientMessage(activity.getString(R.string.Connection_failed_please_try_again_later)+ result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    if(uiAction != null) {
                        uiAction.exit();
                    }
                }
            }

            @Override
            public void onServiceDisconnected() {
                // A dropped service connection ends the session as a failure with code -1.
                iapListener.onFail(209, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.Connection_failed_please_try_again_later)).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                if(uiAction != null) {
                    uiAction.exit();
                }
            }
        });

    }

    /**
     * Only the first returned detail is kept. A failed query, a null list or an empty list is
     * reported as "product not found" and ends the session.
     */
    public void queryProductDetailsAsync(List<String> productIdList) {
        ProductDetailsParams params = ProductDetailsParams.newBuilder()
                .setProductIdList(productIdList)
                .setProductType(isInApp?"inapp":"subscription")
                .build();

        purchaseClient.queryProductDetailsAsync(params, new ProductDetailsListener() {
            @Override public void onProductDetailsResponse(IapResult result, List<ProductDetail> productDetails) {
                LogUtil.i("purchase", "onestore queryProductDetailsAsync result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
                if (result.isSuccess() && productDetails != null && productDetails.size() > 0) {
                    OneStoreNativePayment.this.productDetail = productDetails.get(0);
                    onPaymentParamsFetch();

                } else {
                    iapListener.onFail(209, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.The_product_id_is_not_found_please_contact_customer_service)+ result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    if(uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        });
    }

    /**
     * Returns nothing; the outcome arrives asynchronously in purchasesUpdatedListener. The
     * developer payload comes from the server's payment params.
     */
    public void launchPurchaseFlow(String productId, String payLoad) {
        PurchaseFlowParams purchaseFlowParams = PurchaseFlowParams.newBuilder()
                .setProductId(productId)
                .setProductType(isInApp?"inapp":"subscription")
                .setDeveloperPayload(payLoad)
                .build();
        purchaseClient.launchPurchaseFlow(activity, purchaseFlowParams);
    }

    /**
     * Receives the results of purchases started by launchPurchaseFlow.
     */
    private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(IapResult result, List<PurchaseData> purchases) {
            LogUtil.i("purchase", "onestore PurchasesUpdatedListener result:" + result.getMessage() + "(" + result.getResponseCode() + ")");
            if (result.isSuccess() && purchases != null) {
                iapListener.onSuccess(110, mPaymentId);
                // Only the first purchase is validated. isConsume false marks it as a fresh
                // purchase, so handlePurchase will report completion and exit.
                validateOneStorePayReceipt(purchases.get(0), false);
            } else {
                // 11: the store app has to be updated or installed first
                if(result.getResponseCode() == 11) {
                    ToastUtil.center(activity.getString(R.string.Onestore_updating_please_wait),activity);
                    // A successful update or install restarts the whole chain from silentSignIn. A
                    // failed one ends the session.
                    purchaseClient.launchUpdateOrInstallFlow(activity, new IapResultListener() {
                        public void onResponse(IapResult installResult) {

                            if (installResult.isSuccess()) {
                                ToastUtil.center(activity.getString(R.string.Installation_successful_Payment_in_progress_pleas_wait),activity);
                                silentSignIn();
                            } else {
                                ToastUtil.center(activity.getString(R.string.Installation_failed_Please_try_again_after_installation),activity);
                                iapListener.onFail(209, BranelinSDKError.newBuilder(installResult.getResponseCode()).setClientMessage(activity.getString(R.string.Installation_failed_Please_try_again_after_installation)+ installResult.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                                if(uiAction != null) {
                                    uiAction.exit();
                                }
                            }
                        }
                    });
                // 10: the user has to sign in again
                } else if(result.getResponseCode() == 10) {
                    ToastUtil.center(activity.getString(R.string.Logging_in_please_wait),activity);
                    // Re-entering sign-in restarts the chain: connect, check pending purchases,
                    // then look up the product again.
                    silentSignIn();
                } else {
                    iapListener.onFail(209, BranelinSDKError.newBuilder(result.getResponseCode()).setClientMessage(activity.getString(R.string.An_error_occurred)+ result.getMessage()).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                    if(uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        }
    };

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Called only after server validation succeeds. isConsume true means a pending purchase found
     * by queryPurchasesAsync; false means a fresh purchase. In-app items are consumed and
     * subscriptions are acknowledged. Afterwards a fresh purchase reports and exits, while a
     * pending one either continues to buy the requested item (user flow) or exits (init).
     */
    private void handlePurchase(PurchaseData purchase, boolean isConsume) {
        if(isInApp) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseData(purchase)
                    .build();
            purchaseClient.consumeAsync(consumeParams, new ConsumeListener() {
                // The consume result is not inspected; the same branch runs whatever it returns.
                @Override public void onConsumeResponse(IapResult result, PurchaseData purchaseData) {
                    if(!isConsume) {
                        iapListener.onSuccess(106, mPaymentId);
                        if(uiAction != null) {
                            uiAction.exit();
                        }
                    } else {
                        // Example: a user buys item A while an older in-app purchase is pending.
                        // The old one is consumed first, then A is looked up and bought.
                        if(!isInit) {
                            queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                        } else {
                            if(uiAction != null) {
                                uiAction.exit();
                            }
                        }
                    }
                }
            });
        } else {
            // purchase state 0: purchased
            if(purchase.getPurchaseState() == 0) {
                // Only a purchased subscription still lacking acknowledgement is acknowledged
                // here.
                if (!purchase.isAcknowledged()) {
                    AcknowledgeParams acknParams = AcknowledgeParams.newBuilder()
                            .setPurchaseData(purchase)
                            .build();
                    purchaseClient.acknowledgeAsync(acknParams, new AcknowledgeListener() {
                        @Override public void onAcknowledgeResponse(IapResult result, PurchaseData purchaseData) {
                            if(!isConsume) {
                                iapListener.onSuccess(106, mPaymentId);
                                if(uiAction != null) {
                                    uiAction.exit();
                                }
                            } else {
                                if(!isInit) {
                                    queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                                } else {
                                    if(uiAction != null) {
                                        uiAction.exit();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // A subscription that is already acknowledged is not bought again: the user
                    // flow shows a toast and exits without reporting.
                    if(!isInit) {
                        ToastUtil.center(activity.getString(R.string.You_have_already_purchased_this_subscription_please_do_not_purchase_it_again),activity);
                    }

                    if(uiAction != null) {
                        uiAction.exit();
                    }
                }
            } else {
                // Any purchase state other than 0 ends as a generic failure.
                iapListener.onFail(209, BranelinSDKError.newBuilder(-1).setClientMessage(activity.getString(R.string.An_error_occurred)).setErrorDomain("SDKErrorDomainSDKClient").build(), mPaymentId);
                if(uiAction != null) {
                    uiAction.exit();
                }
            }
        }
    }

    /**
     * Asks the server for a payment id and developer payload, using the order fields from info.
     * mPaymentId is set before the purchase launches, so later reports carry it. productDetail
     * must already be filled by queryProductDetailsAsync.
     */
    @Override
    public void onPaymentParamsFetch() {
       new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
           @Override
           public void onSucceed(BranelinSDKPaymentParams paymentParamSucceed) {
               mPaymentId = paymentParamSucceed.getPaymentId();
               LogUtil.i("purchase", "onPaymentParamsFetch success");
               launchPurchaseFlow(productDetail.getProductId(), paymentParamSucceed.getDeveloperPayload());
           }

           @Override
           public void onFail(BranelinSDKError parseBranelinCoreError) {
               LogUtil.e("purchase", "onPaymentParamsFetch error:" + parseBranelinCoreError);
               iapListener.onFail(209, parseBranelinCoreError, mPaymentId);
               if(uiAction != null) {
                   uiAction.exit();
               }
           }
       }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }

    /**
     * Fetches the store code without checking its result. It then sends package, product, token
     * and store code to the server, along with a flag that is true for subscriptions. On success
     * handlePurchase runs.
     */
    private void validateOneStorePayReceipt(PurchaseData purchase, boolean isConsume) {
        // When the client is already gone after onActivityDestroy, nothing is sent and no callback
        // fires.
        if(purchaseClient != null) {
            purchaseClient.getStoreInfoAsync(new StoreInfoListener() {
                @Override
                public void onStoreInfoResponse(IapResult result, String storeCode) {
                    new CmdValidateOneStorePayReceipt().validateOnestoreReceipt(
                            purchase.getPackageName(),
                            purchase.getProductId(),
                            purchase.getPurchaseToken(),
                            storeCode,
                            new BranelinCoreCallback<String>() {
                                @Override
                                public void success(String o) {
                                    LogUtil.i("purchase", "validateOneStorePayReceipt success");
                                    // The report is skipped only for a pending purchase found
                                    // during a user payment. Fresh purchases (isConsume false) and
                                    // init checks (isInit true) always report.
                                    if(!isConsume || isInit) {
                                        iapListener.onSuccess(104, mPaymentId);
                                    }
                                    handlePurchase(purchase, isConsume);
                                }

                                @Override
                                public void failure(BranelinCoreError error) {
                                    LogUtil.e("purchase", "validateOneStorePayReceipt error:" + error);
                                    iapListener.onFail(209, BranelinSDKError.parseBranelinCoreError(error), mPaymentId);
                                    if(uiAction != null) {
                                        uiAction.exit();
                                    }
                                }
                            }, !isInApp);
                }
            });
        }
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // Ends the connection and drops the client, so later validateOneStorePayReceipt calls do
        // nothing.
        if(purchaseClient != null) {
            purchaseClient.endConnection();
        }
        purchaseClient = null;
    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    /**
     * Checks owned purchases of the current type before anything new is bought.
     */
    public void queryPurchasesAsync() {
        QueryPurchasesListener purchasesListener = new QueryPurchasesListener() {
            @Override public void onPurchasesResponse(IapResult result, List<PurchaseData> purchases) {
                if (result.isSuccess() && purchases != null && purchases.size() > 0) {
                    // validate the first purchased but not yet acknowledged purchase
                    for(PurchaseData purchase: purchases) {
                        if (purchase.getPurchaseState() == 0 && !purchase.isAcknowledged()) {
                            validateOneStorePayReceipt(purchase, true);
                            // The return stops the fall-through below, so the next step is decided
                            // by handlePurchase instead.
                            return;
                        }
                    }
                }

                // A failed query, or one with no unacknowledged purchase, is not reported. The
                // flow just moves on to buying (user flow) or exits (init).
                if(!isInit) {
                    queryProductDetailsAsync(Collections.singletonList(info.getItemId()));
                } else {
                    if(uiAction != null) {
                        uiAction.exit();
                    }
                }
            }
        };
        purchaseClient.queryPurchasesAsync(isInApp?"inapp":"subscription", purchasesListener);
    }
}
