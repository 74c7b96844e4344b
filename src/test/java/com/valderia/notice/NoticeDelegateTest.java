/*
 * Login notices (NoticeDelegate): the server's notices shown one at a time, each counted in its
 * stored day / week / 30-day record, and skipped once a period's limit is used up; a period whose
 * window has passed starts again, and a period the rules leave out never allows the notice.
 */
package com.valderia.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class NoticeDelegateTest {
    /**
     * One day in milliseconds (86,400,000), used to age the stored window times.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * knobs() outlives a single test. Clearing it keeps the "notices" entry from reaching the
     * other tests.
     */
    @After
    public void tearDown() {
        UiOtherTestSupport.knobs().clear();
    }

    @Test
    public void serverNoticesAreShownOneAtATime() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // With this knob set, the parsed params yield the two notices asserted below, "Notice 1 of
        // 2" and "Notice 2 of 2".
        UiOtherTestSupport.knobs().put("notices", "2");
        NoticeDelegate.getInstance().parseServeInfo(UiOtherTestSupport.onlineParams(game));
        boolean[] done = new boolean[1];
        NoticeDelegate.getInstance().showNoticeDialog(game, () -> done[0] = true);

        List<String> shown = new ArrayList<>();
        // Each pass idles 50 ms, finds the window holding R.id.button, checks the listener has not
        // fired yet, records the text and clicks. So the second notice appears only after the
        // first is dismissed, and the listener fires only after the last one.
        for (int i = 0; i < 2; i++) {
            UiOtherTestSupport.idleUntil(() -> false, 50);
            View notice = UiOtherTestSupport.windowWith(R.id.button);
            assertNotNull(notice);
            assertFalse(done[0]);
            shown.add(((TextView) notice.findViewById(R.id.textView)).getText().toString());
            notice.findViewById(R.id.button).performClick();
        }
        assertEquals("[Notice 1 of 2, Notice 2 of 2]", shown.toString());
        assertTrue(done[0]);
        // Records are stored under "login_notice_" plus the notice id, here "notice-2", as JSON
        // keyed by period.
        JSONObject record = new JSONObject(PreferencesUtil.getString(game, "login_notice_notice-2"));
        assertEquals(2, record.getJSONObject("P1D").getInt("count"));
    }

    @Test
    public void noticeShownTodayIsSkippedAtTheDailyLimit() throws Exception {
        long now = System.currentTimeMillis();
        // All three windows start now with count 2. That is over the day limit of 1 while under
        // week 3 and 30-day 5, so the day limit alone hides the notice.
        assertFalse(shows(record(now, 2, now, 2, now, 2)));
    }

    @Test
    public void weeklyLimitHoldsAfterTheDayHasPassed() throws Exception {
        long twoDaysAgo = System.currentTimeMillis() - 2 * DAY;
        // The day window began two days ago, so its count restarts. The week window is still open
        // and holds 4, which is at least the limit of 3, so the notice stays hidden.
        assertFalse(shows(record(twoDaysAgo, 2, twoDaysAgo, 4, twoDaysAgo, 4)));
    }

    @Test
    public void passedWindowsStartAgainAndTheNoticeShows() throws Exception {
        long now = System.currentTimeMillis();
        Activity game = UiOtherTestSupport.game();
        // the day, week and 30 days of the record are over: all counts start again
        PreferencesUtil.putString(game, "login_notice_n1", record(now - 2 * DAY, 9, now - 8 * DAY, 9, now - 31 * DAY, 9).toString());
        NoticeDelegate.getInstance().parseServeInfo(notice("n1", "P1D:1,P1W:3,P30D:5"));
        NoticeDelegate.getInstance().showNoticeDialog(game, () -> { });
        UiOtherTestSupport.idleUntil(() -> false, 50);
        View shown = UiOtherTestSupport.windowWith(R.id.button);
        assertNotNull(shown);
        shown.findViewById(R.id.button).performClick();
        UiOtherTestSupport.idleUntil(() -> false, 50);

        JSONObject saved = new JSONObject(PreferencesUtil.getString(game, "login_notice_n1"));
        // The P30D time is at least the test's start, so the record was restamped on showing
        // rather than kept from the 31-day-old window.
        assertEquals(2, saved.getJSONObject("P30D").getInt("count"));
        assertTrue(saved.getJSONObject("P30D").getLong("time") >= now);
    }

    @Test
    public void periodLeftOutOfTheRulesNeverAllowsTheNotice() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // The rules have no P30D entry. The listener fires at once and no notice window opens.
        NoticeDelegate.getInstance().parseServeInfo(notice("n2", "P1D:1,P1W:3"));
        boolean[] done = new boolean[1];
        NoticeDelegate.getInstance().showNoticeDialog(game, () -> done[0] = true);
        UiOtherTestSupport.idleUntil(() -> false, 50);
        assertTrue(done[0]);
        assertNull(UiOtherTestSupport.windowWith(R.id.button));
    }

    @Test
    public void aNoticeWithoutAnIdIsSkippedAndTheListenerStillCompletes() throws Exception {
        Activity game = UiOtherTestSupport.game();
        // The notice id is an empty string.
        NoticeDelegate.getInstance().parseServeInfo(notice("", "P1D:1,P1W:3,P30D:5"));
        boolean[] done = new boolean[1];
        NoticeDelegate.getInstance().showNoticeDialog(game, () -> done[0] = true);
        UiOtherTestSupport.idleUntil(() -> false, 50);
        assertTrue(done[0]);
        assertNull(UiOtherTestSupport.windowWith(R.id.button));
    }

    /** Whether notice "n1" (limits day 1, week 3, 30 days 5) shows with the given stored record. */
    private static boolean shows(JSONObject stored) throws Exception {
        Activity game = UiOtherTestSupport.game();
        PreferencesUtil.putString(game, "login_notice_n1", stored.toString());
        NoticeDelegate.getInstance().parseServeInfo(notice("n1", "P1D:1,P1W:3,P30D:5"));
        boolean[] done = new boolean[1];
        NoticeDelegate.getInstance().showNoticeDialog(game, () -> done[0] = true);
        UiOtherTestSupport.idleUntil(() -> false, 50);
        // True only when a notice window is up and the listener has not fired. A skipped notice
        // fires the listener instead of opening a window.
        return !done[0] && UiOtherTestSupport.windowWith(R.id.button) != null;
    }

    /**
     * Builds the stored record: for each period key, an object holding the window's start time and
     * count.
     */
    private static JSONObject record(long dayTime, int dayCount, long weekTime, int weekCount, long monthTime, int monthCount) throws Exception {
        return new JSONObject()
                .put("P1D", new JSONObject().put("time", dayTime).put("count", dayCount))
                .put("P1W", new JSONObject().put("time", weekTime).put("count", weekCount))
                .put("P30D", new JSONObject().put("time", monthTime).put("count", monthCount));
    }

    /** A server answer with one notice and the given rules ("P1D:1,P1W:3"). */
    private static String notice(String id, String rules) throws Exception {
        // "P1D:1,P1W:3" splits at commas, then at the colon, giving
        // [{period:P1D,count:1},{period:P1W,count:3}]. A rule without a colon, or with a
        // non-numeric count, throws.
        org.json.JSONArray list = new org.json.JSONArray();
        for (String rule : rules.split(",")) {
            String[] kv = rule.split(":");
            list.put(new JSONObject().put("period", kv[0]).put("count", Integer.parseInt(kv[1])));
        }
        // Wraps the single notice under login_notices with method IMAGE, empty image and jump
        // URLs, and the title "Notice " plus the id.
        return new JSONObject().put("login_notices", new org.json.JSONArray().put(new JSONObject()
                .put("uniqueId", id)
                .put("method", "IMAGE")
                .put("langInfo", new JSONObject().put("title", "Notice " + id).put("imageUrl", "")
                        .put("buttonTitle", "OK").put("jumpUrl", ""))
                .put("displayRules", list))).toString();
    }
}
