/*
 * Announcements from the server's check (the online params), as AnnouncementDelegate shows them
 * through the UI module: a V2 notice, a V1 update page, a V2 update through the shop, a notice the
 * server keeps for the game (display module GAME) until the game opens it, the check the SDK's init
 * runs, and the wallet config's offer of a linkage client that is not installed.
 */
package com.valderia.announcement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.branelin.core.BranelinSDKCore;
import com.branelin.sdk.event_bus.AnnouncementCheckCallback;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;
import com.valderia.announcement.inner.AnnouncementDelegate;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.ui.R;
import com.valderia.ui.UiOtherTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test drives AnnouncementDelegate with online params built after setting the "announce"
 * knob, idles the main looper, then finds the shown window by a view id and checks which callbacks
 * were heard.
 */
@RunWith(RobolectricTestRunner.class)
public class AnnouncementTest {
    /**
     * Records each answer of the callback in order, so a test can compare the whole sequence at
     * once, e.g. "[NeedToRefresh, UnRefresh]"; JUnit builds a new instance per test, so each test
     * starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The one callback handed to every check, so all answers land in the same list.
     */
    private final AnnouncementCheckCallback callback = new AnnouncementCheckCallback() {
        @Override
        public void onAnnouncementNeedToRefresh() {
            heard.add("NeedToRefresh");
        }

        @Override
        public void onAnnouncementUnRefresh() {
            heard.add("UnRefresh");
        }
    };

    /**
     * Runs after each test.
     */
    @After
    public void tearDown() {
        // Clears every knob, so the next test's server answers do not inherit this test's
        // announcement kind or timestamp.
        UiOtherTestSupport.knobs().clear();
    }

    /** The server answers the given announcement; the SDK's check shows it. */
    private Activity check(String kind) {
        // The game activity that hosts every announcement window.
        Activity game = UiOtherTestSupport.game();
        // Set before the online params are asked for, so the params carry the announcement kind
        // chosen here.
        UiOtherTestSupport.knobs().put("announce", kind);
        String data = UiOtherTestSupport.onlineParams(game);
        // Passes the params to the delegate the same way the SDK's own check does.
        AnnouncementDelegate.getInstance().checkUpdate(game, data, callback);
        // A condition that is never true turns this into a fixed 200 ms of idling, long enough for
        // the delegate's posted UI work to run.
        UiOtherTestSupport.idleUntil(() -> false, 200);
        return game;
    }

    @Test
    public void v2NoticeIsShownAndClosedByThePlayer() {
        check("v2");
        // The notice is found by its update button, since the title and content views alone do not
        // tell it from other windows.
        View notice = UiOtherTestSupport.windowWith(R.id.btn_update_now);
        assertNotNull(notice);
        assertEquals("Announcement", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) notice.findViewById(R.id.tv_content)).getText().toString().startsWith("Welcome to the new season!\n"));
        // Showing the notice answers nothing yet; the answer comes only when the player closes it.
        assertTrue(heard.isEmpty());

        notice.findViewById(R.id.btn_close).performClick();
        // Idles briefly so the posted dismissal runs before the window's attachment is checked.
        UiOtherTestSupport.idleUntil(() -> false, 50);
        assertFalse(notice.isAttachedToWindow());
        assertEquals("[UnRefresh]", heard.toString());
    }

    @Test
    public void v1UpdatePageAsksForARefreshAndCanBePutOff() {
        // A V1 update page reports NeedToRefresh as soon as it is shown, before the player does
        // anything.
        Activity game = check("v1");
        assertEquals("[NeedToRefresh]", heard.toString());
        View page = null;
        Button later = null;
        // The page has no id this test looks for, so every window is searched for a button with
        // the cancel text; if several match, the last one found is kept.
        for (View v : UiOtherTestSupport.windows()) {
            Button b = button(v, game.getString(R.string.mobile_apkupdate_cancel));
            if (b != null) {
                page = v;
                later = b;
            }
        }
        assertNotNull(later);
        later.performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);
        assertFalse(page.isAttachedToWindow());
        // Putting the update off adds UnRefresh after the earlier NeedToRefresh, giving both
        // answers in order.
        assertEquals("[NeedToRefresh, UnRefresh]", heard.toString());
    }

    @Test
    public void updateNoticeSendsThePlayerToTheShop() {
        Activity game = check("update");
        assertEquals("[NeedToRefresh]", heard.toString());
        View notice = UiOtherTestSupport.windowWith(R.id.btn_update_now);
        notice.findViewById(R.id.btn_update_now).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 100);

        // Choosing the update records the method SHOP in the preferences.
        assertEquals("SHOP", PreferencesUtil.getString(game, "cache_update_method"));
        // The most recently started intent is the one the update button sent.
        Intent shop = UiOtherTestSupport.started().get(UiOtherTestSupport.started().size() - 1);
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertTrue(shop.getDataString().endsWith("uiother/shop"));
        // The notice stays open after sending the player to the shop, so the test closes it itself
        // and leaves no window behind for the next test.
        assertTrue(notice.isAttachedToWindow());
        notice.findViewById(R.id.btn_close).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);
    }

    @Test
    public void noticeForTheGameWaitsUntilTheGameOpensIt() {
        // A notice kept for the game answers UnRefresh at once and shows no window.
        Activity game = check("game");
        assertEquals("[UnRefresh]", heard.toString());
        assertNull(UiOtherTestSupport.windowWith(R.id.btn_update_now));

        // Opening it through the SDK core is what finally shows the kept notice.
        BranelinSDKCore.getInstance().openUpdateNoticeDialog(game);
        UiOtherTestSupport.idleUntil(() -> false, 200);
        View notice = UiOtherTestSupport.windowWith(R.id.btn_update_now);
        assertNotNull(notice);
        assertEquals("New version", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        notice.findViewById(R.id.btn_close).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);
    }

    @Test
    public void inactiveNoticeForTheGameStillAnswersTheCheck() throws Exception {
        Activity game = UiOtherTestSupport.game();
        UiOtherTestSupport.knobs().put("announce", "game");
        JSONObject data = new JSONObject(UiOtherTestSupport.onlineParams(game));
        // remove returns the value it took out, so the same notice is moved under the inactive key
        // instead of being copied.
        data.put("inactive_update_info_v2", data.remove("update_info_v2"));
        AnnouncementDelegate.getInstance().checkUpdate(game, data.toString(), callback);
        UiOtherTestSupport.idleUntil(() -> false, 200);
        // Answered once (a v1 update page kept from an earlier check may still answer it).
        assertEquals(heard.toString(), 1, heard.size());
    }

    @Test
    public void sdkInitChecksTheAnnouncementOfItsOnlineParams() {
        Activity game = UiOtherTestSupport.game();
        UiOtherTestSupport.knobs().put("announce", "v2");
        // Login runs the SDK's init, which fetches the online params and checks their announcement
        // itself.
        assertTrue(UiOtherTestSupport.login(game));
        // Waits up to 2000 ms for the notice rather than a fixed time, because init reaches the
        // check only after its network steps.
        UiOtherTestSupport.idleUntil(() -> UiOtherTestSupport.windowWith(R.id.btn_update_now) != null, 2000);

        View notice = UiOtherTestSupport.windowWith(R.id.btn_update_now);
        assertNotNull(notice);
        assertEquals("Announcement", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        notice.findViewById(R.id.btn_close).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);
    }

    @Test
    public void missingLinkageClientIsOfferedFromTheWalletConfig() {
        // The "none" kind keeps any notice out, so the only window with an update button is the
        // linkage offer.
        Activity game = check("none");
        LinkagePurchaseManager.getInstance().launchLinkage(game, "{\"character_id\":\"c1\"}", false);
        UiOtherTestSupport.idleUntil(() -> false, 200);

        View offer = UiOtherTestSupport.windowWith(R.id.btn_update_now);
        assertNotNull(offer);
        assertEquals("Get the linked game", ((TextView) offer.findViewById(R.id.tv_title)).getText().toString());
        offer.findViewById(R.id.btn_update_now).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 100);
        Intent shop = UiOtherTestSupport.started().get(UiOtherTestSupport.started().size() - 1);
        // The shop link carries the linkage package name as its id, and the message shows the
        // actual link on failure.
        assertTrue(shop.getDataString(), shop.getDataString().endsWith("uiother/shop?id=" + LinkagePurchaseManager.getInstance().getLinkagePackageName()));
        offer.findViewById(R.id.btn_close).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);
    }

    /**
     * Searches depth first, returning the first match in child order or null when none is found;
     * contentEquals compares the text against any CharSequence the button holds.
     */
    private static Button button(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = button(g.getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }
}
