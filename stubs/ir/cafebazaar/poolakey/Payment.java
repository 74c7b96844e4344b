/*
 * Stand-in for Poolakey's Payment (Cafe Bazaar billing). It connects at once and answers on the
 * main thread. The stand-in store owns nothing and every purchase flow begins and then ends
 * cancelled by the user, unless a test sets paid: then the flow buys the product, which stays
 * owned (getPurchasedProducts) until consumeProduct.
 */
package ir.cafebazaar.poolakey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.activity.result.ActivityResultRegistry;

import ir.cafebazaar.poolakey.callback.ConnectionCallback;
import ir.cafebazaar.poolakey.callback.ConsumeCallback;
import ir.cafebazaar.poolakey.callback.PurchaseCallback;
import ir.cafebazaar.poolakey.callback.PurchaseQueryCallback;
import ir.cafebazaar.poolakey.config.PaymentConfiguration;
import ir.cafebazaar.poolakey.entity.PurchaseInfo;
import ir.cafebazaar.poolakey.request.PurchaseRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class Payment {
    /** Set only by tests: purchase flows then succeed. */
    public static volatile boolean paid = false;

    private static final List<PurchaseInfo> OWNED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger TOKENS = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    public Payment(Context context, PaymentConfiguration config) {
    }

    public Connection connect(Function1<ConnectionCallback, Unit> callback) {
        final ConnectionCallback cb = new ConnectionCallback();
        callback.invoke(cb);
        main.post(cb.succeed::invoke);
        return new Connection();
    }

    public void getPurchasedProducts(Function1<PurchaseQueryCallback, Unit> callback) {
        final PurchaseQueryCallback cb = new PurchaseQueryCallback();
        callback.invoke(cb);
        final List<PurchaseInfo> list = new ArrayList<>(OWNED);
        main.post(() -> cb.succeed.invoke(list));
    }

    public void purchaseProduct(ActivityResultRegistry registry, PurchaseRequest request, Function1<PurchaseCallback, Unit> callback) {
        final PurchaseCallback cb = new PurchaseCallback();
        callback.invoke(cb);
        main.post(cb.flowBegan::invoke);
        if (paid) {
            final PurchaseInfo info = new PurchaseInfo(request.getProductId(), "stand-in-token-" + TOKENS.incrementAndGet(), request.getPayload());
            OWNED.add(info);
            main.post(() -> cb.succeed.invoke(info));
        } else {
            main.post(cb.canceled::invoke);
        }
    }

    public void consumeProduct(String purchaseToken, Function1<ConsumeCallback, Unit> callback) {
        final ConsumeCallback cb = new ConsumeCallback();
        callback.invoke(cb);
        for (PurchaseInfo info : OWNED) {
            if (info.getPurchaseToken().equals(purchaseToken)) {
                OWNED.remove(info);
                main.post(cb.succeed::invoke);
                return;
            }
        }
        main.post(() -> cb.failed.invoke(new IllegalStateException("product not owned")));
    }
}
