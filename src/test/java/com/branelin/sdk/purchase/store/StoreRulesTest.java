/*
 * The rules the store payments rest on: a store purchase is consumed only after the server has
 * accepted its receipt, and one the server rejects stays owned in the store; a rejected receipt
 * (5013, not paid) is final for Cafe Bazaar; Samsung's persisted "purchase in progress" flag
 * survives a cancelled payment and is cleared once the bought item is consumed; without the
 * Myket store app the Myket billing helper cannot set up. Tests switch store stand-ins to paid.
 */
package com.branelin.sdk.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.PayTestSupport;
import com.branelin.sdk.purchase.bazzar.BazzarPayManager;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.googlepay.GooglePayManager;
import com.branelin.sdk.purchase.my_ket.util.IabHelper;
import com.branelin.sdk.purchase.my_ket.util.IabResult;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ir.cafebazaar.poolakey.Payment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreRulesTest {

    @Before
    public void setUp() {
        assertTrue("device login", PayTestSupport.login());
    }

    @After
    public void tearDown() {
        StubServer.paid = false;
        BillingClient.paid = false;
        Payment.paid = false;
        IapHelper.paid = false;
    }

    /** Records the codes a pay manager reports, e.g. "110", "104", "106", "f103:5013". */
    private static final class Codes implements BasePayManager.OnPayResultInternalListener {
        final List<String> codes = new ArrayList<>();

        @Override
        public synchronized void onSuccess(int code, String paymentId) {
            codes.add(String.valueOf(code));
        }

        @Override
        public synchronized void onFail(int code, BranelinSDKError error, String paymentId) {
            codes.add("f" + code + ":" + (error == null ? "" : error.getDomainCode()));
        }

        synchronized List<String> get() {
            return new ArrayList<>(codes);
        }
    }

    private static BranelinPayInfo order(String itemId, String method) {
        String sdkOrderId = "SO-" + System.nanoTime();
        return new BranelinPayInfo(itemId, sdkOrderId, sdkOrderId, "99", "USD", "US", null, method);
    }

    private static List<Purchase> googleOwned() {
        List<Purchase> owned = new ArrayList<>();
        boolean[] done = {false};
        BillingClient.newBuilder(PayTestSupport.activity()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (result, list) -> {
                    owned.addAll(list);
                    done[0] = true;
                });
        PayTestSupport.idleUntil(() -> done[0], 5000);
        return owned;
    }

    @Test
    public void googlePurchaseIsConsumedOnlyAfterTheServerAcceptsIt() {
        BillingClient.paid = true;
        Codes rejected = new Codes();
        GooglePayManager.getInstance().startPay(PayTestSupport.activity(), order("item1", "GOOGLE_PLAY_STORE"), true, rejected);
        PayTestSupport.idleUntil(() -> rejected.get().size() >= 2, 20000);
        // The store took the money (110) but the server did not accept the receipt: not consumed.
        assertEquals("[110, f103:5013]", rejected.get().toString());
        assertEquals(1, googleOwned().size());

        StubServer.paid = true;
        BillingClient.paid = false;
        Codes delivered = new Codes();
        GooglePayManager.getInstance().startPay(PayTestSupport.activity(), order("item1", "GOOGLE_PLAY_STORE"), true, delivered);
        PayTestSupport.idleUntil(() -> delivered.get().contains("106"), 20000);
        // The purchase left owned is validated first and consumed after that (106).
        assertEquals("106", delivered.get().get(0));
        assertEquals(0, googleOwned().size());
    }

    @Test
    public void bazaarReceiptRejectedAsUnpaidIsFinal() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BazzarPayManager manager = BazzarPayManager.getInstance(activity);
        manager.paymentInit(activity, null);
        Payment.paid = true;
        Codes codes = new Codes();
        manager.startPay(activity, order("item1", "BAZAAR_PAY"), true, codes);
        PayTestSupport.idleUntil(() -> codes.get().size() >= 2, 20000);
        // 5013 is reported as a final failure (1), not as the retryable 103.
        assertEquals("[110, f1:5013]", codes.get().toString());
    }

    @Test
    public void samsungFlagSurvivesACancelAndClearsWhenTheItemIsConsumed() {
        String flag = BranelinSDKAccessToken.currentAccessToken().getUid() + "samsungvalidate_pay_state";
        PayTestSupport.offer("SAMSUNG_GALAXY_IAP");
        assertEquals("failed", PayTestSupport.pay("item1")[2]);
        assertTrue(PreferencesUtil.getBoolean(AppUtils.getApp(), flag, false));

        IapHelper.paid = true;
        StubServer.paid = true;
        Object[] out = PayTestSupport.pay("item1");
        assertEquals("processing", out[2]);
        PayTestSupport.idleUntil(() -> !PreferencesUtil.getBoolean(AppUtils.getApp(), flag, true), 5000);
        assertFalse(PreferencesUtil.getBoolean(AppUtils.getApp(), flag, true));
    }

    @Test
    public void myketHelperCannotSetUpWithoutTheStore() {
        IabResult[] result = {null};
        new IabHelper(PayTestSupport.activity(), "key").startSetup(r -> result[0] = r);
        PayTestSupport.idleUntil(() -> result[0] != null, 2000);
        assertEquals(IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, result[0].getResponse());
    }
}
