/*
 * Stand-in for the AppCoins billing client. It connects on the main thread at once. The
 * stand-in wallet owns nothing and cannot take a payment: launchBillingFlow answers
 * USER_CANCELED, unless a test sets paid: then the flow buys the item, reports it to the purchase
 * listener, and the purchase stays owned (queryPurchases) until it is consumed.
 */
package com.appcoins.sdk.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appcoins.sdk.billing.listeners.AppCoinsBillingStateListener;
import com.appcoins.sdk.billing.listeners.ConsumeResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AppcoinsBillingClient {
    /** Set only by tests: billing flows then succeed. */
    public static volatile boolean paid = false;

    private static final List<Purchase> OWNED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    public AppcoinsBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void startConnection(final AppCoinsBillingStateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(ResponseCode.OK.getValue());
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public PurchasesResult queryPurchases(String skuType) {
        return new PurchasesResult(new ArrayList<>(OWNED), ResponseCode.OK.getValue());
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!paid) {
            return ResponseCode.USER_CANCELED.getValue();
        }
        int id = IDS.incrementAndGet();
        final Purchase purchase = new Purchase("stand-in-order-" + id, context.getPackageName(), params.sku, params.developerPayload, "stand-in-token-" + id);
        OWNED.add(purchase);
        main.post(() -> {
            List<Purchase> list = new ArrayList<>();
            list.add(purchase);
            listener.onPurchasesUpdated(ResponseCode.OK.getValue(), list);
        });
        return ResponseCode.OK.getValue();
    }

    public void consumeAsync(final String token, final ConsumeResponseListener consumeListener) {
        int code = ResponseCode.ITEM_NOT_OWNED.getValue();
        for (Purchase p : OWNED) {
            if (p.getToken().equals(token)) {
                OWNED.remove(p);
                code = ResponseCode.OK.getValue();
            }
        }
        final int answer = code;
        main.post(() -> consumeListener.onConsumeResponse(answer, token));
    }
}
