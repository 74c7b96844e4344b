/*
 * Stand-in for ONE store IAP's client. It connects at once and answers on the main thread. The
 * stand-in store owns nothing, lists every product asked for, and every purchase flow ends
 * cancelled by the user, unless a test sets paid: then a flow buys the product, which stays owned
 * (found by queryPurchasesAsync) until it is consumed. The store code is "STAND-IN".
 */
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class PurchaseClient {
    /** Set only by tests: purchase flows then succeed. */
    public static volatile boolean paid = false;

    static final List<PurchaseData> OWNED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger TOKENS = new AtomicInteger();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    private static IapResult ok() {
        return new IapResult(IapResult.RESULT_OK, "ok");
    }

    public void startConnection(final PurchaseClientStateListener stateListener) {
        main.post(() -> stateListener.onSetupFinished(ok()));
    }

    /**
     * Empty here, where ONE store's client releases its bound store service connection.
     */
    public void endConnection() {
    }

    public void queryPurchasesAsync(String productType, final QueryPurchasesListener purchasesListener) {
        // Only the "inapp" type gives the owned purchases and any other type an empty list, where
        // ONE store's client asks the store.
        final List<PurchaseData> list = "inapp".equals(productType) ? new ArrayList<>(OWNED) : new ArrayList<PurchaseData>();
        main.post(() -> purchasesListener.onPurchasesResponse(ok(), list));
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener detailsListener) {
        final List<ProductDetail> list = new ArrayList<>();
        for (String id : params.productIdList) {
            list.add(new ProductDetail(id));
        }
        main.post(() -> detailsListener.onProductDetailsResponse(ok(), list));
    }

    /**
     * No payment screen opens here, where ONE store's client shows its purchase screen over the
     * activity.
     */
    public void launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (paid) {
            final PurchaseData purchase = new PurchaseData(context.getPackageName(), params.productId, "stand-in-token-" + TOKENS.incrementAndGet());
            OWNED.add(purchase);
            main.post(() -> {
                List<PurchaseData> list = new ArrayList<>();
                list.add(purchase);
                listener.onPurchasesUpdated(ok(), list);
            });
        } else {
            main.post(() -> listener.onPurchasesUpdated(new IapResult(IapResult.RESULT_USER_CANCELED, "purchase cancelled (stand-in store)"), null));
        }
    }

    public void launchUpdateOrInstallFlow(Activity activity, final IapResultListener resultListener) {
        // Answers OK without showing anything, where ONE store's client opens the install or
        // update of the store app.
        main.post(() -> resultListener.onResponse(ok()));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeListener consumeListener) {
        final IapResult result = OWNED.remove(params.purchaseData) ? ok() : new IapResult(IapResult.RESULT_ITEM_NOT_OWNED, "not owned");
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseData));
    }

    public void acknowledgeAsync(final AcknowledgeParams params, final AcknowledgeListener acknowledgeListener) {
        params.purchaseData.acknowledged = true;
        main.post(() -> acknowledgeListener.onAcknowledgeResponse(ok(), params.purchaseData));
    }

    public void getStoreInfoAsync(final StoreInfoListener storeInfoListener) {
        main.post(() -> storeInfoListener.onStoreInfoResponse(ok(), "STAND-IN"));
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }
}
