/*
 * The pay results the payment channels post reach the market SDK: in a toutiao build the stand-in's
 * system config turns on Ocean's own pay reports, so a WeChat order the server calls unpaid reaches
 * Ocean (the AppLog stand-in's GameReportHelper) as a failed purchase of that item.
 */
package com.branelin.addition_event;

import static com.branelin.sdk.purchase.PayTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.baidu.mobads.action.BaiduAction;
import com.branelin.addition_event.ocean.OceanLog;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.PayTestSupport;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.utils.PayUtils;
import com.bytedance.applog.game.GameReportHelper;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * Runs under Robolectric, so the pay flow, both config managers and the report receivers
 * (GameReportHelper.received, BaiduAction.received) live in one process. Each test first records
 * the size of the receiver it checks and then reads only from that size onward, so entries left by
 * earlier tests do not change the result.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketReportTest {

    @Test
    public void unpaidWeChatOrderReachesOceanAsAFailedPurchase() throws Exception {
        SDKConfigManager.setJodoChannel("toutiao_cn");
        // Setting the channel alone does not reach code that has already read it, because
        // finalDistributor is cached on both SDKConfigManager and SubSDKConfigManager. Clearing
        // the field by reflection on both makes the next lookup use toutiao_cn. channel() below
        // repeats these same steps.
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        cached.set(SubSDKConfigManager.getInstance(), null);
        assertTrue(PayTestSupport.login());
        // The Ocean check at the end needs OceanLog to report pays itself, so the test polls up to
        // 5000 ms for isAutoReportPay before it places any order.
        assertTrue(idleUntil(() -> OceanLog.getInstance().isAutoReportPay(), 5000));
        PayTestSupport.offer("MOCK_PAY");
        PayTestSupport.pay("item1");
        // Keeps the last key the iteration yields. With the single order that pay("item1")
        // created, that key is the order's id. If the store were empty, paymentId would stay null.
        String paymentId = null;
        for (Object p : PayTestSupport.server().store("payments").keySet()) {
            paymentId = p.toString();
        }
        // Files the order in the WeChat pending list under the cached item1, so validateWechat
        // picks it up and asks the server about it.
        PayUtils.addPaymentInfoToCache("wechat_payment_id_list", new PaymentInfo(paymentId, "WECHAT_PAY",
                SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get("item1")));
        int before = GameReportHelper.received.size();

        PayManager.getInStance().validateWechat();

        assertTrue(idleUntil(() -> GameReportHelper.received.size() > before, 5000));
        // The event for the unpaid order is the first entry after before; its trailing false marks
        // the failed result.
        assertEquals("purchase 1 100 Gems item1 x1 WECHAT_PAY USD 4 false", GameReportHelper.received.get(before));
    }

    /**
     * Sends an attribution pay record that has no minorAmount ahead of a complete one, and expects
     * the complete one to still reach Baidu as a PURCHASE carrying 499.
     */
    @Test
    public void aBaiduPayRecordWithoutAnAmountDoesNotHoldBackTheNextPaymentId() throws Exception {
        channel("toutiao_cn");
        assertTrue(PayTestSupport.login());
        Field f = BaseConfigManager.class.getDeclaredField("jsonConfig");
        f.setAccessible(true);
        // The config is read once before the field, so jsonConfig is filled in when it is fetched.
        // setId and secret keep the current values so the finally block can put them back.
        SDKConfigManager.getInstance().getStringConfig("baidu_app_secret_key", PayTestSupport.activity());
        JSONObject config = (JSONObject) f.get(SDKConfigManager.getInstance());
        Object setId = config.opt("baidu_user_action_set_id");
        Object secret = config.opt("baidu_app_secret_key");
        // Writes non-empty Baidu ids into the shared config object before switching to baidu_cn,
        // so the Baidu reporter has values to use.
        config.put("baidu_user_action_set_id", "123").put("baidu_app_secret_key", "key");
        channel("baidu_cn");
        try {
            PayTestSupport.server().store("attribution_pay_events").put("pay-no-amount", "{\"itemId\":\"item1\"}");
            PayTestSupport.server().store("attribution_pay_events").put("pay-full", "{\"itemId\":\"item1\",\"minorAmount\":499}");
            int before = BaiduAction.received.size();

            // Order matters here: the record without an amount is listed first, ahead of pay-full.
            MarketManager.checkReportPayEvent(Arrays.asList("pay-no-amount", "pay-full"));

            // Only actions logged after before count. Any PURCHASE action whose text contains 499
            // passes, and the poll waits up to 10000 ms.
            assertTrue(idleUntil(() -> BaiduAction.received.subList(before, BaiduAction.received.size()).stream()
                    .anyMatch(a -> a.startsWith("logAction PURCHASE") && a.contains("499")), 10000));
        } finally {
            // Restores the shared config for later tests. An original that was absent is written
            // back as an empty string.
            config.put("baidu_user_action_set_id", setId == null ? "" : setId).put("baidu_app_secret_key", secret == null ? "" : secret);
            channel("toutiao_cn");
        }
    }

    /**
     * Switches the channel and clears the finalDistributor cache on both config managers, so the
     * next lookup reads the new channel.
     */
    private static void channel(String channel) throws Exception {
        SDKConfigManager.setJodoChannel(channel);
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        cached.set(SubSDKConfigManager.getInstance(), null);
    }
}
