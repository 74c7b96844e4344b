/*
 * Stand-in for Samsung IAP's helper. Answers come on the main thread. The stand-in store owns
 * nothing and every payment ends cancelled by the user (error code 1), unless a test sets paid:
 * then a payment buys the item, which stays owned (getOwnedList) until it is consumed.
 */
package com.samsung.android.sdk.iap.lib.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.sdk.iap.lib.constants.HelperDefine;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class IapHelper {
    /** Set only by tests: payments then succeed. */
    public static volatile boolean paid = false;

    private static final IapHelper INSTANCE = new IapHelper();
    /** Purchase ids bought and not consumed. */
    private static final List<String> OWNED = new CopyOnWriteArrayList<>();
    private static final AtomicInteger IDS = new AtomicInteger();
    private final Handler main = new Handler(Looper.getMainLooper());

    private IapHelper() {
    }

    public static IapHelper getInstance(Context context) {
        return INSTANCE;
    }

    public void setOperationMode(HelperDefine.OperationMode mode) {
    }

    public void getOwnedList(String productType, final OnGetOwnedListListener listener) {
        final ArrayList<OwnedProductVo> list = new ArrayList<>();
        for (String id : OWNED) {
            list.add(new OwnedProductVo(id));
        }
        main.post(() -> listener.onGetOwnedProducts(new ErrorVo(0, ""), list));
    }

    public boolean startPayment(String itemId, String obfuscatedAccountId, String obfuscatedProfileId, final OnPaymentListener listener) {
        if (paid) {
            final String purchaseId = "stand-in-purchase-" + IDS.incrementAndGet();
            OWNED.add(purchaseId);
            main.post(() -> listener.onPayment(new ErrorVo(0, ""), new PurchaseVo(purchaseId)));
        } else {
            main.post(() -> listener.onPayment(new ErrorVo(1, "Payment canceled (stand-in store)"), null));
        }
        return true;
    }

    public void consumePurchasedItems(String purchaseIds, final OnConsumePurchasedItemsListener listener) {
        final ArrayList<ConsumeVo> consumed = new ArrayList<>();
        for (String id : purchaseIds.split(",")) {
            if (OWNED.remove(id.trim())) {
                consumed.add(new ConsumeVo(id.trim()));
            }
        }
        final ErrorVo error = consumed.isEmpty() ? new ErrorVo(-1, "item not owned") : new ErrorVo(0, "");
        main.post(() -> listener.onConsumePurchasedItems(error, consumed));
    }
}
