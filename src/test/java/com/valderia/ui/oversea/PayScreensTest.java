/*
 * The pay screens of the UI module: the method list of an item with several methods (the pick goes
 * on to that channel; it is full screen, keeps its methods when recreated and may close before its
 * balance answer), the pay-finish guide, the WoJu guide and charge-platform tip, the WoJu
 * opening countdown, and the bind-an-email-before-paying prompt within its daily limit.
 */
package com.valderia.ui.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.event_bus.ShowPaymentGuidUIInfo;
import com.branelin.sdk.event_bus.SubSDKEventBusMsgType;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.PaymentGuideInfo;
import com.branelin.sdk.purchase.mock_pay.MockPayActivity;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;
import com.valderia.core.func.open_params.OnlineParams;
import com.valderia.ui.BranelinSDKUIManager;
import com.valderia.ui.R;
import com.valderia.ui.UiOtherTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PayScreensTest {

    /**
     * This clears the knobs after every test, so values such as timestamp, open_time or pay_link
     * put by one test never reach the next.
     */
    @After
    public void tearDown() {
        UiOtherTestSupport.knobs().clear();
    }

    @Test
    public void methodListPickGoesOnThroughThatChannel() {
        Activity game = UiOtherTestSupport.game();
        assertTrue(UiOtherTestSupport.login(game));
        // The stub server's pay config lists three methods, so the list below must hold exactly
        // three rows, and the first row is MOCK_PAY.
        StubServer.start().store("pay.config").put("methods", "MOCK_PAY,WEB_PAY,EPOINT_PAY");
        String[] result = new String[1];
        // Each callback overwrites result[0], so the wait further down ends on whichever answer
        // comes first, processing or failed.
        BranelinSDKPaymentManager.getInstance().startPayment(game, new BranelinSDKPaymentInfo("item1", "cp-1", 0L, null,
                "Hero", null, "s1", "S1", "{}", 3), new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo info) {
                result[0] = "processing";
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo info, BranelinSDKError error) {
                result[0] = "failed";
            }
        });
        assertTrue(UiOtherTestSupport.idleUntil(() -> UiOtherTestSupport.opened(PayMethodListUIV3.class) != null, 15000));
        PayMethodListUIV3 list = UiOtherTestSupport.opened(PayMethodListUIV3.class);
        ViewGroup rows = list.findViewById(R.id.ui2_payment_list_info_ll0);
        assertEquals(3, rows.getChildCount());
        // The decor view must carry SYSTEM_UI_FLAG_HIDE_NAVIGATION; this is how the test checks
        // that the list runs full screen.
        assertTrue((list.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        // A second instance is built from the same intent and then recreated, as on a
        // configuration change. Three rows after recreate show that the methods are rebuilt from
        // the intent or saved state.
        ActivityController<PayMethodListUIV3> turned = Robolectric.buildActivity(PayMethodListUIV3.class, list.getIntent()).setup().recreate();
        assertEquals(3, ((ViewGroup) turned.get().findViewById(R.id.ui2_payment_list_info_ll0)).getChildCount());

        // Clicking the first row selects MOCK_PAY, and clicking paymentinfo_ll0 confirms the
        // choice. The page must be finishing right after the confirm.
        rows.getChildAt(0).performClick();
        list.findViewById(R.id.paymentinfo_ll0).performClick();
        assertTrue(list.isFinishing());
        assertTrue(UiOtherTestSupport.idleUntil(() -> result[0] != null, 20000));
        // Every intent started during the test is scanned for MockPayActivity. Intents without a
        // component are skipped, which avoids a null dereference on getClassName.
        boolean mockPay = false;
        for (Intent i : UiOtherTestSupport.started()) {
            mockPay |= i.getComponent() != null && MockPayActivity.class.getName().equals(i.getComponent().getClassName());
        }
        assertTrue(mockPay);

        // A list closed while its balance request is pending takes the answer without a crash.
        CountDownLatch answer = new CountDownLatch(1);
        // The balance route blocks on the latch, so the request from the next list stays
        // unanswered while that page is finished and destroyed.
        StubServer.start().route("api/request?method=epointBalance", req -> {
            answer.await();
            return StubServer.ok(new JSONObject().put("epointBalance", 0));
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // This default handler collects uncaught exceptions from any thread, so a crash after
        // destroy becomes a failed assertion. The previous handler is put back in finally.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            // setup sends the page's balance request, and finish plus destroy then tear the page
            // down before the answer exists.
            ActivityController<PayMethodListUIV3> closed = Robolectric.buildActivity(PayMethodListUIV3.class, turned.get().getIntent()).setup();
            closed.get().finish();
            closed.destroy();
            // Releasing the latch only now delivers the balance answer to an already destroyed
            // page.
            answer.countDown();
            // A condition that never holds makes idleUntil simply idle for the full 1000 ms, so
            // the late answer gets processed. The same pattern is used below as a short wait.
            UiOtherTestSupport.idleUntil(() -> false, 1000);
            // Comparing the text of the list puts any collected exception into the failure
            // message.
            assertEquals("[]", crashes.toString());
        } finally {
            // The latch is counted down again in finally so that the stub route is not left
            // blocked if an assertion failed; a second countDown on a latch at zero does nothing.
            answer.countDown();
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void payFinishGuideOpensAndCloses() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // The guide is opened through the EventBus message rather than a direct call, so the
        // subscriber path is exercised too.
        EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_FINISH_GUID_UI,
                new ShowPaymentGuidUIInfo(game, guide(), null)));
        UiOtherTestSupport.idleUntil(() -> false, 100);
        View guide = overlay(game, R.id.oversea_top_up_iv0);
        assertNotNull(guide);
        assertEquals("Thanks!", ((TextView) guide.findViewById(R.id.oversea_top_up_tv0)).getText().toString());
        // The content in guide() holds a literal backslash followed by n: the Java literal gives
        // two backslashes, and the JSON parser reduces them to one. A real line break here shows
        // that the guide converts it.
        assertEquals("Line one\nLine two", ((TextView) guide.findViewById(R.id.oversea_top_up_tv1)).getText().toString());
        assertEquals("Top-Up Now", ((TextView) guide.findViewById(R.id.oversea_top_up_btn0)).getText().toString());

        // The image view that overlay() used to find the guide is also its close control. After
        // idling, the guide must be detached from the content frame.
        guide.findViewById(R.id.oversea_top_up_iv0).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 100);
        assertNull(guide.getParent());
    }

    @Test
    public void wojuGuideAndChargeTipOpenAndClose() throws Exception {
        Activity game = UiOtherTestSupport.game();
        assertTrue(UiOtherTestSupport.login(game));
        Object[] bean = new Object[1];
        // Either callback fills bean[0], so the wait ends on success or error alike; the test
        // never checks which one it got.
        BranelinSDKCore.getInstance().getLoggedConfig(game, new BranelinCoreCallback<CmdLoggedConfig.LoggedConfigBean>() {
            @Override
            public void success(CmdLoggedConfig.LoggedConfigBean b) {
                bean[0] = b;
            }

            @Override
            public void failure(BranelinCoreError error) {
                bean[0] = error;
            }
        });
        assertTrue(UiOtherTestSupport.idleUntil(() -> bean[0] != null, 15000));
        // This BaseView for the game activity is handed to both WoJu views constructed below.
        com.valderia.ui.BaseView view = BranelinSDKUIManager.getInstance().getBaseView(game);

        new WoJuPayFinishGuidUI(view).showPayFinishGuidUI(new ShowPaymentGuidUIInfo(game, guide(), null));
        UiOtherTestSupport.idleUntil(() -> false, 100);
        View wojuGuide = overlay(game, R.id.img_pay_finish_guid_bg);
        assertEquals("Line one\nLine two", ((TextView) wojuGuide.findViewById(R.id.tv_content)).getText().toString());
        wojuGuide.findViewById(R.id.img_close).performClick();

        new WoJuChargePlatformTipViewUI(view).showLoggedConfigView();
        UiOtherTestSupport.idleUntil(() -> false, 100);
        View tip = overlay(game, R.id.charge_platform_bg);
        assertEquals("Welcome back", ((TextView) tip.findViewById(R.id.tv_title)).getText().toString());
        tip.findViewById(R.id.img_close).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 100);
        // Both views are checked only after both clicks and the idle, so each close button must
        // remove only its own screen.
        assertNull(wojuGuide.getParent());
        assertNull(tip.getParent());
    }

    @Test
    public void wojuOpeningCountdownEndsAtTheOpenTime() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // Both knobs are whole seconds. For example, now = 1000123 ms gives a timestamp of
        // 1000000, and open_time is 1003000 ms formatted as ISO text in GMT+8.
        long now = System.currentTimeMillis();
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        UiOtherTestSupport.knobs().put("timestamp", String.valueOf(now - now % 1000));
        UiOtherTestSupport.knobs().put("open_time", iso.format(now - now % 1000 + 3000));
        // The current online params are saved so that finally can restore them whether the test
        // passes or fails.
        JSONObject saved = OnlineParams.getInstance().getRootJson();
        try {
            // The params are reparsed with the knob values, so the WoJu view reads this test's
            // timestamp and open_time.
            OnlineParams.getInstance().parseJsonInfo(new JSONObject(UiOtherTestSupport.onlineParams(game)));
            String[] dismissed = new String[1];
            new WoJuGuanfuUI(BranelinSDKUIManager.getInstance().getBaseView(game)).showUI(msg -> dismissed[0] = "open");
            View dialog = UiOtherTestSupport.windowWith(R.id.tv_left_time);
            assertNotNull(dialog);
            TextView left = dialog.findViewById(R.id.tv_left_time);
            // About three seconds remain, but time passes before the view reads the clock, so any
            // value from 1 to 3 seconds is accepted.
            assertTrue(left.getText().toString().matches("00:00:0[123]"));
            assertNull(dismissed[0]);

            // Four seconds is past the open time, so the countdown must have called back with its
            // message and removed its window.
            UiOtherTestSupport.pass(Duration.ofSeconds(4));
            assertEquals("open", dismissed[0]);
            assertFalse(dialog.isAttachedToWindow());
        } finally {
            OnlineParams.getInstance().parseJsonInfo(saved);
        }
    }

    @Test
    public void bindEmailPromptShowsOncePerDayWithALimitOfOne() throws Exception {
        Activity game = UiOtherTestSupport.game();
        assertTrue(UiOtherTestSupport.login(game));
        // pay_link turns the prompt on. The rules P1D:1, P1W:5 and P30D:10 cap showings per day,
        // week and 30 days, so the one-per-day cap is reached first.
        UiOtherTestSupport.knobs().put("pay_link", "1");
        UiOtherTestSupport.knobs().put("pay_link_rules", "P1D:1,P1W:5,P30D:10");
        JSONObject saved = OnlineParams.getInstance().getRootJson();
        try {
            OnlineParams.getInstance().parseJsonInfo(new JSONObject(UiOtherTestSupport.onlineParams(game)));
            List<String> heard = new ArrayList<>();
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI,
                    new SDKEventBusActivity(game, heard::add)));
            UiOtherTestSupport.idleUntil(() -> false, 100);
            View prompt = overlay(game, R.id.btn_bind_email);
            assertNotNull(prompt);
            assertEquals("Keep your purchases safe", ((TextView) prompt.findViewById(R.id.tv_title)).getText().toString());
            // Cancel answers the listener with "cancel" synchronously, which is why the assertion
            // needs no idle.
            prompt.findViewById(R.id.btn_cancel).performClick();
            assertEquals("[cancel]", heard.toString());

            // the same day again: the limit is used, the purchase goes on without the prompt
            EventBus.getDefault().post(new SDKEventBusMsgInfo(SubSDKEventBusMsgType.SHOW_PAY_BIND_FACEBOOK_EMAIL_UI,
                    new SDKEventBusActivity(game, heard::add)));
            UiOtherTestSupport.idleUntil(() -> false, 100);
            // The second request is answered "cancel" even though no button was clicked.
            assertEquals("[cancel, cancel]", heard.toString());
            assertNull(overlay(game, R.id.btn_bind_email));
        } finally {
            // The saved params are restored so that later tests do not see pay_link or its rules.
            OnlineParams.getInstance().parseJsonInfo(saved);
        }
    }

    /**
     * This builds one guide used by both guide tests. It has a title, content with an escaped line
     * break, and a single Top-Up Now link to the stub server's topup page with webview set to 1.
     */
    private static PaymentGuideInfo guide() throws Exception {
        return new PaymentGuideInfo(new JSONObject("{\"title\":\"Thanks!\",\"content\":\"Line one\\\\nLine two\",\"imageLink\":\"\","
                + "\"themeColor\":\"#333333\",\"links\":[{\"type\":\"Top-Up Now\",\"link\":\"" + StubServer.baseUrl()
                + "uiother/page?name=topup\",\"webview\":\"1\"}],\"frequencies\":[]}"));
    }

    /** The screen on the game's content frame that holds the given view, or null. */
    private static View overlay(Activity game, int id) {
        // The children are searched from the last added down, so when several screens hold the id,
        // the topmost one is returned.
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i).findViewById(id) != null) return content.getChildAt(i);
        }
        return null;
    }
}
