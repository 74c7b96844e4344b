/*
 * The announcement timer refetches the online params when the server's calendar day (GMT+8)
 * changes. The server time is 23:58:45 on the 14th in GMT+8 (15:58:45 UTC, where the day would not
 * change): the minute tick at 23:59:46 is the same day and fetches nothing; the tick at 00:02:47
 * (the 15th) fetches them again.
 */
package com.valderia.announcement.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valderia.announcement.inner.AnnouncementDelegate;
import com.valderia.ui.UiOtherTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementTimerTest {
    private static final String ONLINE_PARAM = "api/request?method=onlineParam";

    @After
    public void tearDown() {
        UiOtherTestSupport.knobs().clear();
    }

    @Test
    public void dayChangeInGmt8RefetchesTheOnlineParams() {
        Activity game = UiOtherTestSupport.game();
        Calendar server = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        server.set(2025, Calendar.MARCH, 14, 23, 58, 45);
        server.set(Calendar.MILLISECOND, 0);
        UiOtherTestSupport.knobs().put("timestamp", String.valueOf(server.getTimeInMillis()));
        AnnouncementDelegate.getInstance().checkUpdate(game, UiOtherTestSupport.onlineParams(game), null);
        StubServer s = UiOtherTestSupport.server();
        int checks = s.received(ONLINE_PARAM).size();

        // a minute later, still the 14th in GMT+8
        minuteTick(game);
        UiOtherTestSupport.pass(Duration.ofSeconds(120));
        UiOtherTestSupport.idleUntil(() -> false, 500);
        assertEquals(checks, s.received(ONLINE_PARAM).size());

        // the 15th in GMT+8: the refetch follows within its random two minutes
        minuteTick(game);
        UiOtherTestSupport.pass(Duration.ofSeconds(120));
        assertTrue(UiOtherTestSupport.idleUntil(() -> s.received(ONLINE_PARAM).size() > checks, 5000));
    }

    private static void minuteTick(Activity game) {
        UiOtherTestSupport.pass(Duration.ofSeconds(61));
        game.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        UiOtherTestSupport.pass(Duration.ofMillis(10));
    }
}
