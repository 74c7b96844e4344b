/*
 * The rules the payment jobs rest on: the 30-second catalog cache, the method type -> channel
 * manager choice, the Japanese recharge-limit caps, the 1-day / 1-week / 30-day frequencies of the
 * payment guide (and that the guide shows only while they pass), and the distributor filter of the
 * payment config.
 */
package com.branelin.sdk.purchase.func;

import static com.branelin.sdk.purchase.PayTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.event_bus.ShowPayMethodListUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentConfig;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.PayTestSupport;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.purchase.epoint.EpointPayActivity;
import com.branelin.sdk.purchase.mock_pay.MockPayActivity;
import com.branelin.sdk.purchase.web.WebPayActivity;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Each test runs under Robolectric after a device login, and several of them seed preference keys
 * built from the logged-in uid or from today's calendar fields before asserting the rule objects'
 * answers. Those tests rely on the exact key names used here.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentRulesTest {

    @Before
    public void setUp() {
        // Login must succeed first because the recharge-limit tests read the current access
        // token's uid. Clearing the events makes each test count only the event-bus messages that
        // it causes.
        assertTrue("device login", PayTestSupport.login());
        PayTestSupport.clearEvents();
    }

    /**
     * The first fetch sets the baseline, and the 500 ms idle lets any request it triggered reach
     * the server before the count is read. Only the difference in getCatalog requests between
     * fetches is asserted.
     */
    @Test
    public void catalogIsServedFromTheCacheWithin30Seconds() {
        fetchCatalog();
        // The condition is always false, so this simply idles for the full 500 ms.
        idleUntil(() -> false, 500);
        int before = catalogRequests();

        // a fetch within 30 s of the last one is answered from the cache
        fetchCatalog();
        assertEquals(before, catalogRequests());

        // one 30 s or more after the last one goes to the server again
        SDKPurchaseDelegate.getInstance().resetLoopTime();
        fetchCatalog();
        // Exactly one more request shows that the reset makes the next fetch go to the server once
        // and no more.
        assertEquals(before + 1, catalogRequests());
    }

    /**
     * Each call runs a whole payment through the method list and returns the first started
     * activity whose class name ends in PayActivity. The class of that screen therefore shows
     * which channel manager handled the type.
     */
    @Test
    public void methodTypePicksTheChannelManager() {
        assertEquals(MockPayActivity.class.getName(), channelScreenFor("MOCK_PAY"));
        assertEquals(EpointPayActivity.class.getName(), channelScreenFor("EPOINT_PAY"));
        // a type without a manager of its own goes to web pay outside CN games
        assertEquals(WebPayActivity.class.getName(), channelScreenFor("WEB_PAY"));
    }

    /**
     * The start date is now, so the running month is the current one, and 3000 is recorded as
     * already paid. The age key holds a birth time in milliseconds from yearsAgo.
     */
    @Test
    public void jpRechargeLimitCapsMinorsPerMonth() {
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        IRechargeLimitRule rule = RechargeLimitManager.getJPRechargeLimitRule();
        long now = System.currentTimeMillis();
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitStartDate", now);
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAmounts", 3000L);

        // under 16: 5000 a month, 3000 already paid
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAge", yearsAgo(15));
        // Worked case: 3000 + 1999 = 4999 passes, but 3000 + 2000 = 5000 fails, so a total equal
        // to the cap is already rejected.
        assertTrue(rule.checkLimitRule(1999));
        assertFalse(rule.checkLimitRule(2000));

        // 16 and 17: 20000 a month
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAge", yearsAgo(17));
        // Same rule at the higher cap: 3000 + 16999 = 19999 passes, while 3000 + 17000 = 20000
        // fails.
        assertTrue(rule.checkLimitRule(16999));
        assertFalse(rule.checkLimitRule(17000));

        // adults have no cap
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAge", yearsAgo(20));
        assertTrue(rule.checkLimitRule(10_000_000));
    }

    /**
     * A start date one month back with 4900 paid would fail a 4000 check under the 5000 cap
     * (8900). The check passes, so a start date in an earlier month drops the old total.
     */
    @Test
    public void jpRechargeLimitStartsAgainInANewMonth() {
        String uid = BranelinSDKAccessToken.currentAccessToken().getUid();
        Calendar lastMonth = Calendar.getInstance();
        lastMonth.add(Calendar.MONTH, -1);
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAge", yearsAgo(15));
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitStartDate", lastMonth.getTimeInMillis());
        PreferencesUtil.putLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAmounts", 4900L);

        assertTrue(RechargeLimitManager.getJPRechargeLimitRule().checkLimitRule(4000));
        // The stored total reads 0 after the check, so the restart is kept in preferences and not
        // only applied to this one check.
        assertEquals(0L, PreferencesUtil.getLong(GlobalContextHolder.get(), uid + "_jp_rechargeLimitAmounts"));
    }

    /**
     * The key joins the year, the zero-based Calendar month and the day of month with no
     * separators. With 2 shows recorded, a limit of 3 passes and a limit of 2 fails, so canPass
     * needs the count to be below the limit.
     */
    @Test
    public void oneDayFrequencyCountsTodaysShows() {
        Calendar c = Calendar.getInstance();
        String key = "day_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH);
        PreferencesUtil.putInt(GlobalContextHolder.get(), key, 2);
        assertTrue(new P1DFrequencies(3).canPass());
        assertFalse(new P1DFrequencies(2).canPass());
    }

    /**
     * Same rule per week of the year: 5 shows recorded, so a limit of 6 passes and 5 fails.
     */
    @Test
    public void oneWeekFrequencyCountsThisWeeksShows() {
        Calendar c = Calendar.getInstance();
        String key = "week_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.WEEK_OF_YEAR);
        PreferencesUtil.putInt(GlobalContextHolder.get(), key, 5);
        assertTrue(new P1WFrequencies(6).canPass());
        assertFalse(new P1WFrequencies(5).canPass());
    }

    /**
     * The 30-day frequency is read from a key of year and calendar month, so the 9 shows seeded
     * here are this calendar month's; a limit of 10 passes and 9 fails.
     */
    @Test
    public void thirtyDayFrequencyCountsThisMonthsShows() {
        Calendar c = Calendar.getInstance();
        String key = "month_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH);
        PreferencesUtil.putInt(GlobalContextHolder.get(), key, 9);
        assertTrue(new P30DFrequencies(10).canPass());
        assertFalse(new P30DFrequencies(9).canPass());
    }

    @Test
    public void guideShowsWhileEveryFrequencyPasses() throws Exception {
        // Today's day, week and month counters are removed first, so shows left by earlier tests
        // cannot block the first popup.
        clearGuideCounters();
        JSONObject popup = new JSONObject().put("title", "Thanks").put("content", "Follow us")
                .put("frequencies", new JSONArray()
                        .put(new JSONObject().put("period", "P1D").put("count", 1))
                        .put(new JSONObject().put("period", "P30D").put("count", 5)));
        // Each entry of the frequencies array pairs a period with a count. The period names used
        // here are those of the P1D and P30D classes tested above.
        PaymentGuideManager.getInstance().setGuideInfo(new PaymentGuideInfo(popup));

        PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(PayTestSupport.activity());
        PaymentGuideManager.getInstance().showPaymentFinishGuidePopup(PayTestSupport.activity());

        // the second call is stopped by the one-a-day rule
        assertEquals(1, PayTestSupport.events(SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI).size());
    }

    /**
     * The list holds two CATAPPULT types and one MOCK_PAY. Under the CATAPPULT distributor only
     * the two are kept, in their order, and the first takes the top-level rebate text as its
     * rebate explanation. Under google all three stay.
     */
    @Test
    public void catappultDistributorKeepsOnlyCatappultMethods() throws Exception {
        JSONObject data = new JSONObject().put("rebate", "r").put("list", new JSONArray()
                .put(new JSONObject().put("type", "CATAPPULT_PAY"))
                .put(new JSONObject().put("type", "MOCK_PAY"))
                .put(new JSONObject().put("type", "CATAPPULT_SDK_PAY")));
        // The distributor in effect is saved so that finally can put it back. Otherwise the value
        // written by reflection would carry over into later tests.
        String distributor = SDKConfigManager.getInstance().getFinalDistributor(GlobalContextHolder.get());
        try {
            setFinalDistributor("CATAPPULT");
            List<BranelinSDKPaymentMethods> kept = new BranelinSDKPaymentConfig(data).getMethodsList();
            assertEquals(2, kept.size());
            assertEquals("CATAPPULT_PAY", kept.get(0).getType());
            assertEquals("r", kept.get(0).getRebate_explanation());

            setFinalDistributor("google");
            assertEquals(3, new BranelinSDKPaymentConfig(data).getMethodsList().size());
        } finally {
            setFinalDistributor(distributor);
        }
    }

    // ---- helpers ----

    /** Starts a payment, picks the given method type on its list and returns the channel screen it opens. */
    private static String channelScreenFor(String type) {
        // The requested type is offered first and UNUSED_PAY second. Index 0 of the list is
        // clicked below as the requested type, so it must stay first.
        PayTestSupport.offer(type + ",UNUSED_PAY");
        // Events are cleared after the offer so that the method-list event read below belongs to
        // this payment.
        PayTestSupport.clearEvents();
        // Activities started before this payment are skipped when looking for the channel screen.
        final int startedBefore = PayTestSupport.started().size();
        // A one-element array lets the anonymous callback store its outcome: the string processing
        // or the failure error.
        final Object[] result = new Object[1];
        BranelinSDKPaymentManager.getInstance().startPayment(PayTestSupport.activity(),
                new BranelinSDKPaymentInfo("item1", "cp-" + type, 0L, null, "Hero", null, "s1", "S1", "{}", 3),
                new BranelinSDKPaymentCallback() {
                    @Override
                    public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                        result[0] = "processing";
                    }

                    @Override
                    public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                        result[0] = error;
                    }
                });
        // Waits up to 5 s for the method list. Its event carries both the order id and the methods
        // that the click below needs.
        assertTrue(idleUntil(() -> !PayTestSupport.events(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST).isEmpty(), 5000));
        ShowPayMethodListUIInfo list = (ShowPayMethodListUIInfo) PayTestSupport.events(SubSDKEventBusMsgType.SHOW_PAY_METHOD_LIST).get(0).getObject();
        // Clicks the first method as the list screen would, passing the list's own order id.
        list.getAction().onItemClick(list.getSdkOrderId(), list.getListBranelinSDKPaymentMethods().get(0));
        // the payment ends (unpaid) before the next one may start
        assertTrue(idleUntil(() -> result[0] != null, 5000));
        List<Intent> started = PayTestSupport.started();
        // Scans only the intents started during this payment and returns the first PayActivity
        // class name. An intent without a component counts as an empty name, and null means no
        // such screen was started.
        for (Intent i : started.subList(startedBefore, started.size())) {
            String name = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (name.endsWith("PayActivity")) {
                return name;
            }
        }
        return null;
    }

    private static int catalogRequests() {
        // Counts the getCatalog requests the server has received. The catalog test uses it only as
        // a before-and-after difference.
        return PayTestSupport.server().received("api/request?method=getCatalog").size();
    }

    private static void fetchCatalog() {
        final boolean[] done = new boolean[1];
        // The null first argument is passed through as it stands. Either callback sets done, so a
        // failed fetch also ends the wait, and the items returned are not checked.
        BranelinSDKPaymentManager.getInstance().fetchPaymentItemDetails(null, new BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>>() {
            @Override
            public void success(List<BranelinSDKPaymentItemDetails> result) {
                done[0] = true;
            }

            @Override
            public void failure(BranelinSDKError error) {
                done[0] = true;
            }
        });
        // A fetch that gives no answer within 5 s fails the calling test here.
        assertTrue(idleUntil(() -> done[0], 5000));
    }

    /**
     * Returns now minus the given years and one more day, so the birthday passed yesterday and the
     * age is exactly the given years. For example, 15 gives someone who turned 15 yesterday.
     */
    private static long yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, -1);
        return c.getTimeInMillis();
    }

    /**
     * Builds the same day, week and month keys that the frequency tests seed for today and removes
     * all three in one call.
     */
    private static void clearGuideCounters() {
        Calendar c = Calendar.getInstance();
        List<String> keys = new ArrayList<>();
        keys.add("day_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH));
        keys.add("week_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.WEEK_OF_YEAR));
        keys.add("month_count_of_guide_popup_" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH));
        PreferencesUtil.removeKeys(GlobalContextHolder.get(), keys);
    }

    /** The final distributor is worked out once and cached; a test sets it as another build would. */
    private static void setFinalDistributor(String distributor) throws Exception {
        // getDeclaredField throws if the field is missing. The test then fails at once instead of
        // going on with the distributor unchanged.
        Field f = SDKConfigManager.class.getDeclaredField("finalDistributor");
        f.setAccessible(true);
        f.set(SDKConfigManager.getInstance(), distributor);
    }
}
