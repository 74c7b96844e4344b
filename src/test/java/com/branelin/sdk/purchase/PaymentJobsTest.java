/*
 * The payment jobs as a game runs them through BranelinSDKPaymentManager against the stand-in
 * billing server: the catalog, a payment with one method (taken at once) and with several (the
 * method list is asked for), mock / e-point / web pay ending unpaid, a mock pay screen recreated
 * mid-payment, a CN H5 code payment without cached item details, a wrong item, a paid purchase
 * followed through the unconsumed list and consume, subscriptions, the updated-item listener, the
 * pending-payment recheck of PayManager and the payment record.
 */
package com.branelin.sdk.purchase;

import static com.branelin.sdk.purchase.PayTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.commond.task.CmdPaymentRecord;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayManager;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.purchase.mock_pay.MockPayActivity;
import com.branelin.sdk.purchase.web.WebViewActivity;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.utils.PayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Every test starts logged in with a device account, with the event list cleared and the server's
 * paid flag off. Server request logs, started intents and unconsumed orders carry over between
 * tests, so tests count or compare against what was there before.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentJobsTest {

    @Before
    public void setUp() {
        // login runs SDK init and device login only once per process and after that returns at
        // once. It returns true only when an access token exists.
        assertTrue("device login", PayTestSupport.login());
        // The list is cleared so that events() sees only messages posted by this test.
        PayTestSupport.clearEvents();
        // StubServer.paid is static, so a test that sets it would otherwise make every later
        // payment paid. It is reset again in tearDown.
        StubServer.paid = false;
    }

    @After
    public void tearDown() {
        StubServer.paid = false;
    }

    @Test
    public void catalogGivesTheItemsAskedFor() {
        // One known id and one unknown id are asked for. The unknown one is left out of the result
        // instead of failing the whole call.
        List<BranelinSDKPaymentItemDetails> items = fetchCatalog(new String[]{"item1", "nosuch"});
        assertEquals(1, items.size());
        assertEquals("item1", items.get(0).getItemID());
        // The price is an integer in hundredths of the currency: 499 formats as "$4.99".
        assertEquals(499, items.get(0).getPrice());
        assertEquals("$4.99", items.get(0).getFormattedPrice());
    }

    @Test
    public void mockPayIsValidatedAndUnpaidLeavesNothingPurchased() {
        PayTestSupport.offer("MOCK_PAY");
        // The server keeps its request log across tests, so the test counts validation calls
        // before paying and then expects exactly one more.
        int before = PayTestSupport.server().received("api/request?method=validateMockPay").size();
        int owned = unconsumed().size();

        Object[] out = PayTestSupport.pay("item1");

        // An unpaid mock receipt is reported as still processing (code 103), not as paid.
        assertEquals("processing", out[2]);
        assertEquals(before + 1, PayTestSupport.server().received("api/request?method=validateMockPay").size());
        // The count of unconsumed orders is unchanged, so the unpaid receipt created no purchase.
        assertEquals(owned, unconsumed().size());
    }

    @Test
    public void epointPayEndsInPaymentFailedWhenUnpaid() {
        PayTestSupport.offer("EPOINT_PAY");

        Object[] out = PayTestSupport.pay("item2");

        assertEquals("failed", out[2]);
        // With paid off, e-point pay reports a failure with domain code 5013, where mock pay
        // reports processing.
        assertEquals(5013, ((BranelinSDKError) out[1]).getDomainCode());
    }

    @Test
    public void webPayOpensTheCheckoutPage() {
        PayTestSupport.offer("WEB_PAY");

        Object[] out = PayTestSupport.pay("item1");

        assertEquals("processing", out[2]);
        Intent page = null;
        // started() holds every intent since the process began, so the loop keeps the last
        // checkout page, which belongs to this payment.
        for (Intent i : PayTestSupport.started()) {
            if (i.getComponent() != null && WebViewActivity.class.getName().equals(i.getComponent().getClassName())) {
                page = i;
            }
        }
        assertNotNull("checkout page opened", page);
        // The page gets its address in the "uri" extra, and that address carries the payment id as
        // a query parameter.
        assertTrue(page.getStringExtra("uri").contains("pay/page?payment_id="));
    }

    @Test
    public void mockPayScreenRecreatedMidPaymentReportsOnce() {
        final List<String> codes = new ArrayList<>();
        String order = "SO-" + System.nanoTime();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The screen is started directly from a fresh host, without going through the payment
        // manager. The same order string serves as both ids.
        MockPayActivity.start(host, new BranelinPayInfo("item1", order, order, "499", "USD", "US", null, "MOCK_PAY"), new Codes(codes));
        // Robolectric only records the start, so the test builds the screen itself from the
        // recorded intent.
        ActivityController<MockPayActivity> screen = Robolectric.buildActivity(MockPayActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();

        // the device is turned while the payment is under way
        screen.recreate();

        assertTrue(idleUntil(() -> !codes.isEmpty(), 5000));
        // A condition that never holds makes the looper idle two more seconds, long enough for a
        // second report from the recreated screen to show up.
        idleUntil(() -> false, 2000);
        // Exactly one failure with code 103 is expected; if both the old and the new screen
        // reported, there would be two entries.
        assertEquals("[f103]", codes.toString());
    }

    @Test
    public void chnH5CodePayWithoutCachedItemDetailsReportsAFailure() {
        // the game fetched its catalog, but not this item
        fetchCatalog(new String[]{"item1"});
        final List<String> codes = new ArrayList<>();
        String order = "SO-" + System.nanoTime();
        ChnH5PayManager.getInstance().startPay(PayTestSupport.activity(),
                new BranelinPayInfo("uncached-item", order, order, "499", "CNY", "CN", null, "WEB_WECHAT_PAY"), true, new Codes(codes));

        assertTrue(idleUntil(() -> !codes.isEmpty(), 5000));
        // Only the first code is checked, and it must be fail code 108.
        assertEquals("f108", codes.get(0));
    }

    @Test
    public void wrongItemEndsInPaymentFailed() {
        // No offer is set and the id is not in the catalog, so the refusal comes back with this
        // client message.
        Object[] out = PayTestSupport.pay("no-such-item");

        assertEquals("failed", out[2]);
        assertEquals("item id illegal!", ((BranelinSDKError) out[1]).getClientMessage());
    }

    @Test
    public void severalMethodsAskForTheListAndThePickedOneIsPaid() {
        // Two methods make the SDK post SHOW_PAY_METHOD_LIST and wait for a choice instead of
        // paying at once. The test takes index 0 as mock pay, the first method in the offer.
        PayTestSupport.offer("MOCK_PAY,EPOINT_PAY");
        final Object[] out = new Object[1];
        BranelinSDKPaymentManager.getInstance().startPayment(PayTestSupport.activity(),
                new BranelinSDKPaymentInfo("item1", "cp-list", 0L, null, "Hero", null, "s1", "S1", "{}", 3),
                new BranelinSDKPaymentCallback() {
                    @Override
                    public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                        out[0] = "processing";
                    }

                    @Override
                    public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                        out[0] = error;
                    }
                });
        assertTrue(idleUntil(() -> !PayTestSupport.events(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST).isEmpty(), 5000));
        ShowPayMethodListUIInfo list = (ShowPayMethodListUIInfo) PayTestSupport.events(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST).get(0).getObject();
        assertEquals(2, list.getListBranelinSDKPaymentMethods().size());
        // No callback has fired yet, because the payment is waiting for the pick.
        assertNull(out[0]);

        // the user picks mock pay on the list
        list.getAction().onItemClick(list.getSdkOrderId(), list.getListBranelinSDKPaymentMethods().get(0));

        assertTrue(idleUntil(() -> out[0] != null, 5000));
        assertEquals("processing", out[0]);
    }

    @Test
    public void paidPurchaseIsListedUntilConsumed() {
        PayTestSupport.offer("MOCK_PAY");
        // Orders that earlier tests left unconsumed are noted first, so that only this payment's
        // order counts as new.
        List<String> owned = orderIds(unconsumed());
        StubServer.paid = true;

        Object[] out = PayTestSupport.pay("item1");

        // Even a paid order reaches the game as processing; it shows up as owned only through the
        // unconsumed list.
        assertEquals("processing", out[2]);
        List<BranelinSDKPurchasedItem> bought = new ArrayList<>();
        for (BranelinSDKPurchasedItem i : unconsumed()) {
            if (!owned.contains(i.getSdkOrderID())) bought.add(i);
        }
        assertEquals(1, bought.size());
        assertEquals("item1", bought.get(0).getItemID());
        String orderId = bought.get(0).getSdkOrderID();

        final Object[] consumed = new Object[1];
        // On success, consuming reports the order id back. After that the order must be gone from
        // the unconsumed list.
        BranelinSDKPaymentManager.getInstance().consumePurchase(orderId, new BranelinSDKPaymentManager.OnConsumePurchaseListener() {
            @Override
            public void onSuccess(String sdkOrderId) {
                consumed[0] = sdkOrderId;
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                consumed[0] = error;
            }
        });
        assertTrue(idleUntil(() -> consumed[0] != null, 5000));
        assertEquals(orderId, consumed[0]);
        assertFalse(orderIds(unconsumed()).contains(orderId));
    }

    @Test
    public void paidSubscriptionIsListedActive() {
        PayTestSupport.offer("MOCK_PAY");
        StubServer.paid = true;
        PayTestSupport.pay("sub1");
        SDKPurchaseDelegate.getInstance().resetLoopTime();

        final List<BranelinSDKSubscriptionItem> subs = new ArrayList<>();
        final boolean[] done = new boolean[1];
        // Both callbacks end the wait. On failure the list stays empty, and the assertNotNull
        // below fails.
        BranelinSDKPaymentManager.getInstance().fetchAllPurchasedSubscriptionItems(null, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
            @Override
            public void success(List<BranelinSDKSubscriptionItem> result) {
                subs.addAll(result);
                done[0] = true;
            }

            @Override
            public void failure(BranelinSDKError error) {
                done[0] = true;
            }
        });
        assertTrue(idleUntil(() -> done[0], 5000));
        BranelinSDKSubscriptionItem sub = null;
        for (BranelinSDKSubscriptionItem s : subs) {
            if ("sub1".equals(s.getItemID())) sub = s;
        }
        assertNotNull(sub);
        // The subscription must be in state 1, with an end time later than its start time.
        assertEquals(1, sub.getState());
        assertTrue(sub.getInvalidTime() > sub.getValidTime());
    }

    @Test
    public void unconsumedListenerReportsANewPaidOrder() {
        final List<BranelinSDKPurchasedItem> updated = new ArrayList<>();
        // The listener is set before paying so that it is already in place when the poll finds the
        // new order.
        BranelinSDKPaymentManager.getInstance().setUnconsumedItemUpdatedListener(null, newItems -> updated.addAll(newItems));
        PayTestSupport.offer("MOCK_PAY");
        StubServer.paid = true;

        // a validated payment restarts the poll, which finds the new order
        PayTestSupport.pay("item2");

        assertTrue(idleUntil(() -> !updated.isEmpty(), 5000));
        boolean found = false;
        for (BranelinSDKPurchasedItem i : updated) {
            // |= keeps the flag once any reported item is item2 with consume state 0, whatever
            // else the list holds.
            found |= "item2".equals(i.getItemID()) && i.getConsumeState() == 0;
        }
        assertTrue(found);
    }

    @Test
    public void payManagerDropsAPendingPaymentTheServerCallsUnpaid() {
        PayTestSupport.offer("MOCK_PAY");
        PayTestSupport.pay("item1");
        String paymentId = null;
        // The loop leaves paymentId at the last key that the server's payments store yields.
        for (Object p : PayTestSupport.server().store("payments").keySet()) {
            paymentId = p.toString();
        }
        // The payment is cached under other_payment_info_list as a pending WEB_PAY payment, using
        // item1's details from the delegate's item cache.
        PayUtils.addPaymentInfoToCache("other_payment_info_list", new PaymentInfo(paymentId, "WEB_PAY",
                SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get("item1")));

        // With paid off, the server calls this payment unpaid, so the recheck is expected to
        // remove it from the cache and post REPORT_PAY_INFO.
        PayManager.getInStance().validateOtherPay();

        // The cache is emptied and the report posted from the validation's callback: wait for both.
        assertTrue(idleUntil(() -> PayUtils.getPaymentInfosFromCache("other_payment_info_list").isEmpty()
                && !PayTestSupport.events(SubSDKEventBusMsgType.REPORT_PAY_INFO).isEmpty(), 5000));
    }

    @Test
    public void paymentRecordListsAPaidOrderOnce() {
        PayTestSupport.offer("MOCK_PAY");
        // This first call takes in any records left by earlier tests, so the list fetched after
        // paying holds only this order.
        recordList();
        StubServer.paid = true;
        PayTestSupport.pay("item1");

        List<BranelinSDKPaymentItemDetails> first = recordList();
        List<BranelinSDKPaymentItemDetails> second = recordList();

        assertEquals(1, first.size());
        assertEquals("item1", first.get(0).getItemID());
        assertEquals("MOCK_PAY", first.get(0).getPaymentMethod());
        // A record is listed only once, so asking again right away gives an empty list.
        assertTrue(second.isEmpty());
    }

    // ---- helpers ----

    /** Records the codes a pay manager reports, e.g. "104" or "f108". */
    private static final class Codes implements BasePayManager.OnPayResultInternalListener {
        private final List<String> codes;

        Codes(List<String> codes) {
            this.codes = codes;
        }

        @Override
        public synchronized void onSuccess(int code, String paymentId) {
            codes.add(String.valueOf(code));
        }

        @Override
        public synchronized void onFail(int code, BranelinSDKError error, String paymentId) {
            // Failures carry the f prefix, so a success with code 108 is recorded as "108" and a
            // failure with the same code as "f108".
            codes.add("f" + code);
        }
    }

    /**
     * The helper waits for either callback. A failed fetch returns an empty list.
     */
    private static List<BranelinSDKPaymentItemDetails> fetchCatalog(String[] ids) {
        final List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
        final boolean[] done = new boolean[1];
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(ids, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> result) {
                items.addAll(result);
                done[0] = true;
            }

            @Override
            public void failure(BranelinSDKError error) {
                done[0] = true;
            }
        });
        assertTrue(idleUntil(() -> done[0], 5000));
        return items;
    }

    /**
     * Unlike the other helpers, a failed fetch fails the test here through the "ok" check.
     * Otherwise a failure would look like an empty list, and the order comparisons would misread
     * it.
     */
    private static List<BranelinSDKPurchasedItem> unconsumed() {
        final List<BranelinSDKPurchasedItem> items = new ArrayList<>();
        final Object[] done = new Object[1];
        BranelinSDKPaymentManager.getInstance().fetchUnconsumedPurchasedItems(null, true, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> result) {
                items.addAll(result);
                done[0] = "ok";
            }

            @Override
            public void failure(BranelinSDKError error) {
                done[0] = error;
            }
        });
        assertTrue(idleUntil(() -> done[0] != null, 5000));
        assertEquals("ok", done[0]);
        return items;
    }

    /**
     * Returns the order ids in list order, for the contains checks.
     */
    private static List<String> orderIds(List<BranelinSDKPurchasedItem> items) {
        List<String> ids = new ArrayList<>();
        for (BranelinSDKPurchasedItem i : items) ids.add(i.getSdkOrderID());
        return ids;
    }

    /**
     * A failure also ends the wait and yields an empty list.
     */
    private static List<BranelinSDKPaymentItemDetails> recordList() {
        final List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new CmdPaymentRecord().getList(new CmdPaymentRecord.PaymentParamsListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> skus) {
                items.addAll(skus);
                done[0] = true;
            }

            @Override
            public void onFail(BranelinSDKError error) {
                done[0] = true;
            }
        });
        assertTrue(idleUntil(() -> done[0], 5000));
        return items;
    }
}
