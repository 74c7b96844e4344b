/*
 * The pay results the payment channels post reach the market SDK: in a toutiao build the stand-in's
 * system config turns on Ocean's own pay reports, so a WeChat order the server calls unpaid reaches
 * Ocean (the AppLog stand-in's GameReportHelper) as a failed purchase of that item.
 */
package com.branelin.addition_event;

import static com.branelin.sdk.purchase.PayTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branelin.addition_event.ocean.OceanLog;
import com.branelin.sdk.bean.PaymentInfo;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.branelin.sdk.purchase.PayTestSupport;
import com.branelin.sdk.purchase.func.SDKPurchaseDelegate;
import com.branelin.sdk.service.PayManager;
import com.branelin.sdk.utils.PayUtils;
import com.bytedance.applog.game.GameReportHelper;
import com.valderia.core.config.SDKConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MarketReportTest {

    @Test
    public void unpaidWeChatOrderReachesOceanAsAFailedPurchase() throws Exception {
        SDKConfigManager.setJodoChannel("toutiao_cn");
        Field cached = SDKConfigManager.class.getDeclaredField("finalDistributor");
        cached.setAccessible(true);
        cached.set(SDKConfigManager.getInstance(), null);
        cached.set(SubSDKConfigManager.getInstance(), null);
        assertTrue(PayTestSupport.login());
        assertTrue(idleUntil(() -> OceanLog.getInstance().isAutoReportPay(), 5000));
        PayTestSupport.offer("MOCK_PAY");
        PayTestSupport.pay("item1");
        String paymentId = null;
        for (Object p : PayTestSupport.server().store("payments").keySet()) {
            paymentId = p.toString();
        }
        PayUtils.addPaymentInfoToCache("wechat_payment_id_list", new PaymentInfo(paymentId, "WECHAT_PAY",
                SDKPurchaseDelegate.getInstance().getCachedPaymentItemMap().get("item1")));
        int before = GameReportHelper.received.size();

        PayManager.getInStance().validateWechat();

        assertTrue(idleUntil(() -> GameReportHelper.received.size() > before, 5000));
        assertEquals("purchase 1 100 Gems item1 x1 WECHAT_PAY USD 4 false", GameReportHelper.received.get(before));
    }
}
