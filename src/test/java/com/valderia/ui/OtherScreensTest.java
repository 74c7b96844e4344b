/*
 * The UI module's float button, which the SDK shows when the logged config says float mode (a
 * tap opens the logged config notice), the privacy page (its page
 * may ask for the consent options form; the "&eea=1" flag only where that form applies) and the
 * SDK's error toasts.
 */
package com.valderia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdLoggedConfig;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.ui.oversea.PrivacyWebViewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Each test builds its own game activity through UiOtherTestSupport.game, so the child counts and
 * views read from the content frame belong to this test's screen only.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void floatButtonTapOpensTheLoggedConfigNotice() {
        Activity game = UiOtherTestSupport.game();
        // An account must be logged in before the logged config is asked for; login runs SDK init
        // and, if no access token exists afterwards, a device login that creates the account.
        assertTrue(UiOtherTestSupport.login(game));
        ViewGroup content = game.findViewById(android.R.id.content);
        // The child count is taken before the call as a baseline; exactly one view added
        // afterwards is expected, and index before then points at it.
        int before = content.getChildCount();
        // the server's logged config says float mode: the SDK shows its float button
        UiOtherTestSupport.knobs().put("float", "1");
        // The one-slot array lets the anonymous callback hand back its result; a bean or an error
        // both end the wait, so a failed fetch stops waiting early and fails on the child count
        // instead.
        Object[] bean = new Object[1];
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
        // The float knob is taken out once the config has arrived, so later online-param answers
        // no longer say float mode.
        UiOtherTestSupport.knobs().remove("float");
        // A condition that never holds makes idleUntil run the main looper for a fixed 100 ms,
        // letting posted view work attach the button.
        UiOtherTestSupport.idleUntil(() -> false, 100);
        assertEquals(before + 1, content.getChildCount());
        View button = content.getChildAt(before);

        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The touch point is the button's centre in screen coordinates, e.g. a 100 by 60 button at
        // (0, 200) is touched at (50, 230).
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN then an UP at the same point, 50 ms apart, goes through dispatchTouchEvent the
        // way a real tap does, rather than calling performClick.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        UiOtherTestSupport.idleUntil(() -> false, 100);
        // The notice opened by the tap is expected as the newest child of the content frame.
        View notice = content.getChildAt(content.getChildCount() - 1);
        TextView title = notice.findViewById(R.id.oversea_top_up_tv0);
        assertNotNull(title);
        assertEquals("Welcome back", title.getText().toString());
    }

    @Test
    public void privacyPageAddsTheConsentFlagOnlyWhereTheFormApplies() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // The URL already has a query string, so the flag is expected to be appended with "&".
        String url = "https://example.invalid/privacy?umpEnable=1";
        PrivacyWebViewActivity.startActivity(game, url);
        // Robolectric only records the start request; idleUntil opens it, and opened then returns
        // that activity instance.
        UiOtherTestSupport.idleUntil(() -> UiOtherTestSupport.opened(PrivacyWebViewActivity.class) != null, 3000);
        PrivacyWebViewActivity page = UiOtherTestSupport.opened(PrivacyWebViewActivity.class);
        // Without ump_enable in the config the uri extra is the URL unchanged.
        assertEquals(url, page.getIntent().getStringExtra("uri"));
        page.findViewById(com.valderia.core.R.id.iv_webview_close).performClick();
        assertTrue(page.isFinishing());

        // The config singleton is edited in place through its private jsonConfig field; reading
        // ump_enable first has the manager load that object before it is fetched.
        Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
        config.setAccessible(true);
        SubSDKConfigManager.getInstance().getStringConfig("ump_enable", game);
        ((JSONObject) config.get(SubSDKConfigManager.getInstance())).put("ump_enable", true);
        // The finally block removes ump_enable again even when the assertion fails, since the
        // singleton lives on in the process.
        try {
            PrivacyWebViewActivity.startActivity(game, url);
            UiOtherTestSupport.idleUntil(() -> false, 100);
            // The last recorded start intent is read instead of the opened activity, because only
            // its uri extra is checked.
            Intent last = UiOtherTestSupport.started().get(UiOtherTestSupport.started().size() - 1);
            assertEquals(url + "&eea=1", last.getStringExtra("uri"));
        } finally {
            ((JSONObject) config.get(SubSDKConfigManager.getInstance())).remove("ump_enable");
        }
    }

    @Test
    public void serverErrorShowsItsToast() {
        Activity game = UiOtherTestSupport.game();
        // Domain SDKServer with domain code 5203 is expected to show a string resource, not the
        // domain message passed in.
        BranelinSDKError.showErrorToast(BranelinSDKError.newBuilder(0).setErrorDomain("SDKErrorDomainSDKServer")
                .setDomainCode(5203).setDomainMessage("email registered").build(), game);
        UiOtherTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null, 2000);
        // The toast carries a custom view; its TextView with id text holds the shown message.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(game.getString(R.string.uicore_this_email_has_register_before_please_log_in), text.getText().toString());
        // The emptiness check keeps the test from passing when both the resource and the shown
        // text are empty.
        assertFalse(text.getText().toString().isEmpty());
    }
}
