/*
 * The rules the real-name jobs rest on: the age comes from the birth date in the ID number, the
 * server's refusals become real-name statuses, a minor's heartbeat status follows the play-time
 * limits (Friday to Sunday 20:00-21:00, 60 minutes a day) while an adult's stays normal, the
 * real-name heartbeat loop reports only for minors late in the evening, the prevention heartbeat
 * comes every 60 seconds, and the paying limits of minors.
 */
package com.branelin.sdk.realname;

import static com.branelin.sdk.realname.RealNameJobsTest.auth;
import static com.branelin.sdk.realname.RealNameJobsTest.heartBeat;
import static com.branelin.sdk.realname.RealNameJobsTest.paidAmount;
import static com.branelin.sdk.realname.RealNameJobsTest.settle;
import static com.branelin.sdk.realname.RealNameJobsTest.verified;
import static com.branelin.sdk.realname.RealNameTestSupport.friday;
import static com.branelin.sdk.realname.RealNameTestSupport.idNumber;
import static com.branelin.sdk.realname.RealNameTestSupport.newPlayer;
import static com.branelin.sdk.realname.RealNameTestSupport.sent;
import static com.branelin.sdk.realname.RealNameTestSupport.serverClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.commond.task.CmdAddictionHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo.BranelinSDKRealNameStatus;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat.Status;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.temporal.TemporalAdjusters;

import stubserver.StubServer;

/**
 * Runs under Robolectric, so the SDK singletons used here (the two prevention managers and the
 * StubServer stores) stay alive from one test to the next, and tearDown has to reset them.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameRulesTest {

    /**
     * Runs after every test, including failed ones. Without it, a heartbeat loop left open or a
     * fixed server clock would leak into the next test's request counts and statuses.
     */
    @After
    public void tearDown() {
        // Stops the prevention heartbeat loop that thePreventionHeartbeatComesEverySixtySeconds
        // opens, so no request from it lands in a later test.
        BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        // Stops the real-name heartbeat loop opened in
        // theRealNameHeartbeatLoopReportsOnlyForMinorsLateInTheEvening.
        BranelinSDKRealNameManager.getInstance().closePrevention();
        // Removing "now" takes the server's play-time clock back to real time after serverClock
        // set it.
        StubServer.start().store("realname_state").remove("now");
    }

    @Test
    public void theAgeComesFromTheBirthDateInTheIdNumber() {
        newPlayer();
        // A birth date exactly 18 years before today means the birthday is today, and that already
        // counts as 18. The server also returns the birth date it read from the ID number.
        BranelinSDKRealNameInfo eighteenToday = auth("张三", idNumber(LocalDate.now().minusYears(18))).get();
        assertEquals(LocalDate.now().minusYears(18).toString(), eighteenToday.getBirthday());
        assertEquals(18, BranelinSDKRealNameManager.getInstance().getAge());

        newPlayer();
        // One day later, the birthday is tomorrow, so the age is still 17. This shows the age goes
        // up on the birthday itself, not the day after.
        verified("李四", LocalDate.now().minusYears(18).plusDays(1));
        assertEquals(17, BranelinSDKRealNameManager.getInstance().getAge());
    }

    @Test
    public void theServersRefusalsBecomeRealNameStatuses() {
        newPlayer();
        String id = idNumber(LocalDate.of(1995, 8, 9));
        // The same 17 digits with a different last character fail the checksum, and the server
        // refuses the number as illegal without binding it.
        assertEquals(BranelinSDKRealNameStatus.IDIllegal, auth("王五", RealNameTestSupport.wrongCheckDigit(id)).get().getStatus());
        assertEquals(BranelinSDKRealNameStatus.Verified, auth("王五", id).get().getStatus());
        // Sending the same identity again on the same account is refused as already existing, yet
        // the answer still carries the birthday taken from the ID.
        BranelinSDKRealNameInfo again = auth("王五", id).get();
        assertEquals(BranelinSDKRealNameStatus.IDExist, again.getStatus());
        assertEquals("1995-08-09", again.getBirthday());

        newPlayer();
        // A fresh account using an ID number already bound to another account gets VerifyFailed,
        // not IDExist.
        assertEquals(BranelinSDKRealNameStatus.VerifyFailed, auth("赵六", id).get().getStatus());
    }

    @Test
    public void aMinorsHeartbeatFollowsThePlayTimeLimits() {
        newPlayer();
        verified("李四", LocalDate.now().minusYears(15));
        // The server clock is set to a Friday evening inside the window, so a 15-year-old's
        // heartbeat is normal. previousOrSame keeps the date on or before today.
        serverClock(friday(20, 10));
        assertEquals(Status.NORMAL, heartBeat().get().getStatus());
        // Ten minutes before the window opens on the same Friday, the status flips to prevention.
        serverClock(friday(19, 50));
        assertEquals(Status.ADDICTION_PREVENT, heartBeat().get().getStatus());
        // The same evening time on a Monday is refused, because only Friday to Sunday are play
        // days.
        serverClock(LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).atTime(20, 10));
        assertEquals(Status.ADDICTION_PREVENT, heartBeat().get().getStatus());

        // an hour played on Friday evening uses the day up
        serverClock(friday(20, 20));
        RealNameTestSupport.Result<BranelinSDKRealnameHeartBeat> hour = new RealNameTestSupport.Result<>();
        new CmdAddictionHeartBeat().postOnlineTime(60 * 60 * 1000L, new CmdAddictionHeartBeat.CmdAddictionHeartBeatListener() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
                hour.ok(heartBeat);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                hour.fail(error);
            }
        });
        // Even inside the evening window, the used-up daily time turns the answer into prevention.
        assertEquals(Status.ADDICTION_PREVENT, hour.await().get().getStatus());
        // The static total play time the heartbeat keeps must include the hour just posted. It
        // uses at least, not equals, because earlier heartbeats of the run may have added to it.
        assertTrue(BranelinSDKRealnameHeartBeat.getTotalTimeIdCard_ms() >= 60 * 60 * 1000L);

        newPlayer();
        // newPlayer has reset the clock to real time, so an adult is normal at whatever moment the
        // test runs.
        verified("张三", LocalDate.of(1980, 3, 4));
        assertEquals(Status.NORMAL, heartBeat().get().getStatus());
    }

    @Test
    public void theRealNameHeartbeatLoopReportsOnlyForMinorsLateInTheEvening() {
        // Only requests with this route sent under the current player's session token are counted
        // by sent().
        String route = "api/request?method=addictionHeartBeat";
        newPlayer();
        verified("张三", LocalDate.of(1980, 3, 4));
        BranelinSDKRealNameManager.getInstance().openPrevention();
        settle();
        // settle drains the pending work, and an adult's open loop still sends nothing.
        assertEquals(0, sent(route));
        // Closed before the next player, so the adult's loop cannot send under the new session.
        BranelinSDKRealNameManager.getInstance().closePrevention();

        newPlayer();
        verified("李四", LocalDate.now().minusYears(15));
        // The loop reads the device's real time, not the server clock, so the test branches on the
        // wall clock. Just after 20:59:59 one report is expected; at any other time none is.
        boolean lateEvening = LocalTime.now().isAfter(LocalTime.of(20, 59, 59));
        BranelinSDKRealNameManager.getInstance().openPrevention();
        if (lateEvening) {
            // idleUntil drives the main looper until the count reaches one, or gives up and
            // returns false.
            assertTrue(AccountTestSupport.idleUntil(() -> sent(route) == 1));
        } else {
            settle();
            assertEquals(0, sent(route));
        }
    }

    @Test
    public void thePreventionHeartbeatComesEverySixtySeconds() {
        newPlayer();
        String route = "api/request?method=heartBeat";
        BranelinSDKAddictionPreventionManager.getInstance().openPrevention();
        // Opening the loop sends the first heartbeat right away, without waiting a full interval.
        assertTrue(AccountTestSupport.idleUntil(() -> sent(route) == 1));
        settle();
        // After 59 seconds of looper time, still short of the 60-second interval, no second
        // heartbeat may have gone out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        settle();
        assertEquals(1, sent(route));
        // Two more seconds make 61 in total, past the interval, so the second heartbeat follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(AccountTestSupport.idleUntil(() -> sent(route) == 2));
    }

    @Test
    public void minorsMayPayOnlyWithinTheirLimits() {
        newPlayer();
        verified("小明", LocalDate.now().minusYears(7));
        // A 7-year-old is refused on age alone, even for a small amount of 6.
        assertEquals(BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_USER_UNDER_EIGHT, paidAmount(6).get().getStatus());

        newPlayer();
        verified("小红", LocalDate.now().minusYears(12));
        // A 12-year-old asking for 60 in one payment is over the single-payment limit for that
        // age.
        assertEquals(BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_ONCE_EXCEED_LIMIT, paidAmount(60).get().getStatus());
        // Seeds the month's paid total on the server. The key is the account id plus the
        // year-month, since the first 7 characters of an ISO date are yyyy-MM. The total is 180.
        StubServer.start().store("realname_paid").put(RealNameTestSupport.accountId() + ":" + LocalDate.now().toString().substring(0, 7), 180);
        // 40 on its own is allowed, but 180 + 40 goes over the monthly amount, so this is the
        // monthly refusal, not the single-payment one.
        assertEquals(BranelinSDKRealnamePaidAmountInfo.Status.FORBIDDEN_AMOUNT_EXCEED_LIMIT, paidAmount(40).get().getStatus());
        // The answer reports the month's recharge total the server had, 180, through a static
        // getter.
        assertEquals(180, BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());

        newPlayer();
        verified("小刚", LocalDate.now().minusYears(17));
        // A 17-year-old paying 80 is within that age's limits.
        assertEquals(BranelinSDKRealnamePaidAmountInfo.Status.NORMAL, paidAmount(80).get().getStatus());
    }
}
