/*
 * GPLogRevenueManager's rules for an ad impression's revenue: the Total_Ads_Revenue_001 sum is
 * kept only inside the seven-day window and is reported once it reaches 0.01 USD; a day milestone
 * of the online taichi list fires once when the day total crosses it, and the day total starts
 * again after 24 hours.
 */
package com.gardezo.mobileads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.core.utils.io.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RevenueRulesTest {
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private static Context context() {
        // The application is put into GlobalContextHolder before the manager runs; the same
        // application is then returned for the preference calls.
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        return RuntimeEnvironment.getApplication();
    }

    private static MaxAd ad(double revenue) {
        // Only the revenue varies between test ads; the format, unit, network and placement stay
        // fixed.
        return new MaxAd(MaxAdFormat.REWARDED, "unit", "AppLovin", "placement", revenue);
    }

    /** The Firebase events logged while the runnable ran. */
    private static List<String> firebase(Runnable impressions) {
        // Events logged before this index are ignored, so only those logged by this runnable are
        // returned.
        int from = FirebaseAnalytics.received.size();
        impressions.run();
        return new ArrayList<>(FirebaseAnalytics.received.subList(from, FirebaseAnalytics.received.size()));
    }

    private static boolean has(List<String> events, String name) {
        for (String e : events) {
            // The trailing space makes the match exact, so a name is not matched by a longer event
            // name that starts with it.
            if (e.startsWith("logEvent " + name + " ")) return true;
        }
        return false;
    }

    @Test
    public void totalAdsRevenue001IsKeptOnlyInsideTheSevenDayWindow() {
        Context context = context();
        GPLogRevenueManager manager = GPLogRevenueManager.getInstance();
        // The revenue sum starts at 0 and the seven-day window ends a day from now, so the
        // impressions below fall inside it.
        PreferencesUtil.putFloat(context, "TaichiTroasCache", 0f);
        PreferencesUtil.putLong(context, "install_to_seven_period_mill", System.currentTimeMillis() + DAY);

        // 0.004 is below 0.01, so nothing is reported and the 0.004 stays in the cache.
        List<String> first = firebase(() -> manager.logFirebaseRevenueEvent(context, ad(0.004)));
        assertFalse(has(first, "Total_Ads_Revenue_001"));
        assertEquals(0.004f, PreferencesUtil.getFloat(context, "TaichiTroasCache", 0f), 1e-6);
        // 0.004 + 0.007 = 0.011 reaches 0.01, so the event is logged and the cache goes back to 0.
        List<String> second = firebase(() -> manager.logFirebaseRevenueEvent(context, ad(0.007)));
        assertTrue(has(second, "Total_Ads_Revenue_001"));
        assertEquals(0f, PreferencesUtil.getFloat(context, "TaichiTroasCache", 0f), 0f);

        // The window now ended 1 ms ago.
        PreferencesUtil.putLong(context, "install_to_seven_period_mill", System.currentTimeMillis() - 1);
        // 0.02 would reach the threshold on its own, but outside the window it is neither reported
        // nor cached. ad_impression is still logged.
        List<String> late = firebase(() -> manager.logFirebaseRevenueEvent(context, ad(0.02)));
        assertFalse(has(late, "Total_Ads_Revenue_001"));
        assertTrue(has(late, "ad_impression"));
        assertEquals(0f, PreferencesUtil.getFloat(context, "TaichiTroasCache", 0f), 0f);
    }

    @Test
    public void aDayMilestoneFiresOnceWhenCrossedAndTheDayTotalRestartsAfter24Hours() throws Exception {
        Context context = context();
        GPLogRevenueManager manager = GPLogRevenueManager.getInstance();
        // The test edits the shared online params root, so the previous open_params value is saved
        // here and restored in finally.
        JSONObject root = OnlineParams.getInstance().getRootJson();
        Object previous = root.opt("open_params");
        // A single taichi milestone named Test_Day_Milestone is set at 0.05.
        root.put("open_params", new JSONObject().put("taichi", new JSONArray()
                .put(new JSONObject().put("key", "Test_Day_Milestone").put("value", "0.05"))));
        try {
            // The day began now with a total of 0.04 already counted.
            PreferencesUtil.putLong(context, "refresh_24h", System.currentTimeMillis());
            PreferencesUtil.putFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", 0.04f);

            // 0.04 + 0.02 = 0.06 crosses 0.05, so the milestone fires. The next call brings the
            // total to 0.08, which is already past the milestone, so it doesn't fire again.
            assertTrue(has(firebase(() -> manager.logAdLTVPercent(context, ad(0.02))), "Test_Day_Milestone"));
            assertFalse(has(firebase(() -> manager.logAdLTVPercent(context, ad(0.02))), "Test_Day_Milestone"));

            // The day began more than 24 hours ago, so the total restarts. 0.03 is below 0.05, so
            // nothing fires and the cache holds 0.03.
            PreferencesUtil.putLong(context, "refresh_24h", System.currentTimeMillis() - DAY - 1000);
            assertFalse(has(firebase(() -> manager.logAdLTVPercent(context, ad(0.03))), "Test_Day_Milestone"));
            assertEquals(0.03f, PreferencesUtil.getFloat(context, "TaTaichitCPAPAOnedayAyAdRevenueCache_24", 0f), 1e-6);
        } finally {
            // If open_params was absent, previous is null, and org.json's put with a null value
            // removes the key again.
            root.put("open_params", previous);
        }
    }
}
