/*
 * One payment per store channel family, as a game pays through BranelinSDKPaymentManager with the
 * stand-in server offering only that channel's method. Every stand-in store answers unpaid (the
 * user leaves its pay page, or its wallet refuses the flow), so each payment ends in the channel's
 * not-paid result.
 */
package com.branelin.sdk.purchase.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.purchase.PayTestSupport;
import com.branelin.sdk.purchase.catapplut.CataPPlutManager;
import com.branelin.sdk.purchase.my_ket.MyketPayManager;
import com.example.game.MyketApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StoreChannelsTest {

    @Before
    public void setUp() {
        assertTrue("device login", PayTestSupport.login());
        StubServer.paid = false;
    }

    /** Pays item1 with the only offered method; returns the callback's error (null: processing). */
    private static BranelinSDKError pay(String method) {
        PayTestSupport.offer(method);
        Object[] out = PayTestSupport.pay("item1");
        assertTrue(method + " ended", out[2] != null);
        return (BranelinSDKError) out[1];
    }

    /** The user left the store's pay page: error 100001. */
    private static void assertCancelled(String method) {
        assertEquals(method, 100001, pay(method).getClientCode());
    }

    @Test
    public void googlePlayPurchaseCancelled() {
        assertCancelled("GOOGLE_PLAY_STORE");
    }

    @Test
    public void hmsCheckoutCancelled() {
        assertCancelled("HUAWEI_IAP");
    }

    @Test
    public void samsungPaymentCancelled() {
        assertCancelled("SAMSUNG_GALAXY_IAP");
    }

    @Test
    public void oneStorePurchaseCancelled() {
        BranelinSDKError error = pay("ONE_STORE");
        // ONE store's own answer code (1, cancelled) after the localized "An error occurred."
        assertEquals(1, error.getClientCode());
        assertTrue(error.getClientMessage(), error.getClientMessage().startsWith("An error occurred."));
    }

    @Test
    public void appCoinsWalletRefusesTheFlow() {
        CataPPlutManager.getInstance().paymentInit(PayTestSupport.activity(), null);
        PayTestSupport.idleUntil(() -> false, 500);
        BranelinSDKError error = pay("CATAPPULT_SDK_PAY");
        assertTrue(String.valueOf(error), error.getDomainMessage().contains("launch cata billing flow failed"));
    }

    @Test
    public void myketBuyPageLeft() throws Exception {
        MyketApp.install(PayTestSupport.activity().getApplication());
        MyketPayManager.getInstance().paymentInit(PayTestSupport.activity(), null);
        PayTestSupport.idleUntil(() -> false, 500);
        String message = pay("MYKET_PAY").getClientMessage();
        assertTrue(message, message.startsWith("pay failed:Unable to buy item") && message.contains("User Canceled"));
    }

    @Test
    public void channelSdkPaymentCancelled() {
        assertCancelled("QOOAPP");
    }

    @Test
    public void alipayCashierLeft() {
        assertCancelled("ALI_PAY");
    }

    @Test
    public void oppoPayPageLeft() {
        assertCancelled("OPPO_PAY");
    }
}
