/*
 * The real-name jobs (JOBS.md 17) through the managers as a game calls them, against the stand-in
 * server: query and authenticate (adult, minor with its heartbeat, refused input), open and close
 * prevention, verify and fetch the ID card, the paid amount, and the TapTap bind-phone info. Each
 * test logs a new player in, so that the server's real-name tables start empty for it.
 */
package com.branelin.sdk.realname;

import static com.branelin.sdk.realname.RealNameTestSupport.friday;
import static com.branelin.sdk.realname.RealNameTestSupport.idNumber;
import static com.branelin.sdk.realname.RealNameTestSupport.newPlayer;
import static com.branelin.sdk.realname.RealNameTestSupport.sent;
import static com.branelin.sdk.realname.RealNameTestSupport.serverClock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.addiction.BranelinSDKAddictionPreventionManager;
import com.branelin.sdk.addiction.BranelinSDKFetchIdCardInfoCallback;
import com.branelin.sdk.addiction.BranelinSDKIdCardInfo;
import com.branelin.sdk.addiction.BranelinSDKVerifyIdCardCallback;
import com.branelin.sdk.listener.OnCommonListener;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo.BranelinSDKRealNameStatus;
import com.valderia.core.config.info.BranelinCoreError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDate;

import stubserver.StubServer;

/**
 * The managers are reached through getInstance. tearDown closes both preventions and removes the
 * now entry of realname_state, so that no prevention started or clock set by one test carries into
 * the next.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobsTest {

    @After
    public void tearDown() {
        BranelinSDKAddictionPreventionManager.getInstance().closePrevention();
        BranelinSDKRealNameManager.getInstance().closePrevention();
        StubServer.start().store("realname_state").remove("now");
    }

    /**
     * Blocks in await until the callback fills the result with either a value or an error.
     */
    static RealNameTestSupport.Result<BranelinSDKRealNameInfo> query() {
        RealNameTestSupport.Result<BranelinSDKRealNameInfo> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(callback(r));
        return r.await();
    }

    static RealNameTestSupport.Result<BranelinSDKRealNameInfo> auth(String name, String id) {
        RealNameTestSupport.Result<BranelinSDKRealNameInfo> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, id, callback(r));
        return r.await();
    }

    /** Authenticates the logged-in player with an ID number of this birth date; it must be verified. */
    static void verified(String name, LocalDate birth) {
        assertEquals(BranelinSDKRealNameStatus.Verified, auth(name, idNumber(birth)).get().getStatus());
    }

    static RealNameTestSupport.Result<BranelinSDKRealnameHeartBeat> heartBeat() {
        RealNameTestSupport.Result<BranelinSDKRealnameHeartBeat> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().heartBeatOnceImmediately(new BranelinSDKRealNameHeartBeatCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
                r.ok(heartBeat);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                r.fail(error);
            }
        });
        return r.await();
    }

    static RealNameTestSupport.Result<BranelinSDKRealnamePaidAmountInfo> paidAmount(int amount) {
        RealNameTestSupport.Result<BranelinSDKRealnamePaidAmountInfo> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
            @Override
            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                r.ok(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                r.fail(error);
            }
        });
        return r.await();
    }

    /**
     * Shared adapter that sends success to ok and failure to fail, so each real-name info call
     * ends in one Result.
     */
    private static BranelinSDKRealNameInfoCallback callback(RealNameTestSupport.Result<BranelinSDKRealNameInfo> r) {
        return new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                r.ok(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                r.fail(error);
            }
        };
    }

    /**
     * A new player starts as NotAuthentication. Authenticating with an ID number built from a 1990
     * birth date returns that date as 1990-05-17 and an age of 18 or more, and a later query sees
     * Verified.
     */
    @Test
    public void queryThenAuthenticateAnAdult() {
        newPlayer();
        assertEquals(BranelinSDKRealNameStatus.NotAuthentication, query().get().getStatus());

        LocalDate birth = LocalDate.of(1990, 5, 17);
        BranelinSDKRealNameInfo info = auth("张三", idNumber(birth)).get();
        assertEquals(BranelinSDKRealNameStatus.Verified, info.getStatus());
        assertEquals("1990-05-17", info.getBirthday());
        assertTrue(BranelinSDKRealNameManager.getInstance().getAge() >= 18);

        assertEquals(BranelinSDKRealNameStatus.Verified, query().get().getStatus());
    }

    @Test
    public void aMinorIsVerifiedAndItsHeartbeatCarriesThePlayTimeStatus() {
        newPlayer();
        // The server clock is fixed to a Friday at 20:30 before the heartbeat is asked for, and
        // tearDown removes it again.
        serverClock(friday(20, 30));
        // A birth date exactly 12 years before today gives an age of 12.
        LocalDate birth = LocalDate.now().minusYears(12);
        // The age is already the verified one inside the success callback.
        int[] ageInCallback = new int[1];
        RealNameTestSupport.Result<BranelinSDKRealNameInfo> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().realnameAuthentication("李四", idNumber(birth), new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                ageInCallback[0] = BranelinSDKRealNameManager.getInstance().getAge();
                r.ok(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                r.fail(error);
            }
        });
        BranelinSDKRealNameInfo info = r.await().get();
        assertEquals(BranelinSDKRealNameStatus.Verified, info.getStatus());
        // The age is 12 both inside onSuccess and after await, so it is stored before the success
        // callback runs.
        assertEquals(12, ageInCallback[0]);
        assertEquals(12, BranelinSDKRealNameManager.getInstance().getAge());

        heartBeat();
        // The heartbeat's static status and the status of the heartbeat held by the manager must
        // both be NORMAL.
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, BranelinSDKRealnameHeartBeat.getStatus());
        assertEquals(BranelinSDKRealnameHeartBeat.Status.NORMAL, BranelinSDKRealNameManager.getInstance().getHeatBeat().getStatus());
    }

    /**
     * Both bad inputs fail with client code 10065 and no value. No realnameAuth request reaches
     * the server, so both are refused before any request is sent.
     */
    @Test
    public void anEmptyNameOrAMalformedIdNumberEndsInTheErrorCallback() {
        newPlayer();
        String id = idNumber(LocalDate.of(1990, 5, 17));
        RealNameTestSupport.Result<BranelinSDKRealNameInfo> noName = auth("", id);
        assertNull(noName.value);
        assertEquals(10065, noName.error.getClientCode());

        // 15 characters cut from an otherwise valid ID number.
        RealNameTestSupport.Result<BranelinSDKRealNameInfo> shortId = auth("张三", id.substring(0, 15));
        assertNull(shortId.value);
        assertEquals(10065, shortId.error.getClientCode());
        assertEquals(0, sent("api/request?method=realnameAuth"));
    }

    @Test
    public void openPreventionReportsOnlineTimeAndCloseStopsIt() {
        newPlayer();
        BranelinSDKAddictionPreventionManager manager = BranelinSDKAddictionPreventionManager.getInstance();
        String route = "api/request?method=heartBeat";
        manager.openPrevention();
        // idleAdvancing runs until at least two heartbeat requests have been sent and the online
        // time is above zero.
        assertTrue(AccountTestSupport.idleAdvancing(() -> sent(route) >= 2 && manager.getTotalOnlineTime() > 0));

        manager.closePrevention();
        // After close, the looper is advanced 180 s and settle waits, and the heartbeat count
        // taken here must not change.
        int sentBefore = sent(route);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        settle();
        assertEquals(sentBefore, sent(route));
    }

    /**
     * Before verification, fetching the card fails with domain code 5024. After verifyIdCard
     * succeeds, the fetched birthday is the one built into the ID number.
     */
    @Test
    public void verifyTheIdCardThenFetchItsBirthday() {
        newPlayer();
        BranelinSDKAddictionPreventionManager manager = BranelinSDKAddictionPreventionManager.getInstance();
        RealNameTestSupport.Result<BranelinSDKIdCardInfo> before = fetchIdCard(manager);
        assertEquals(5024, before.error.getDomainCode());

        RealNameTestSupport.Result<Boolean> verified = new RealNameTestSupport.Result<>();
        manager.verifyIdCard("王五", idNumber(LocalDate.of(2001, 2, 3)), new BranelinSDKVerifyIdCardCallback() {
            @Override
            public void onSuccess() {
                verified.ok(true);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                verified.fail(error);
            }
        });
        assertEquals(Boolean.TRUE, verified.await().get());

        assertEquals("2001-02-03", fetchIdCard(manager).get().getBirthday());
    }

    /** Gives a request that might still be sent a moment to arrive. */
    static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of swallowing it; later sleeps then return
                // at once and the loop still finishes.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static RealNameTestSupport.Result<BranelinSDKIdCardInfo> fetchIdCard(BranelinSDKAddictionPreventionManager manager) {
        RealNameTestSupport.Result<BranelinSDKIdCardInfo> r = new RealNameTestSupport.Result<>();
        manager.fetchIdCardInfo(new BranelinSDKFetchIdCardInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKIdCardInfo info) {
                r.ok(info);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                r.fail(error);
            }
        });
        return r.await();
    }

    @Test
    public void paidAmountComesWithThePayingStatus() {
        newPlayer();
        verified("赵六", LocalDate.of(1985, 1, 1));
        // The result is not read here; the call only has to finish, since the values are read back
        // through static getters.
        paidAmount(648);
        // A verified adult asking for 648 gets a query amount of 648, a recharge amount of 0 and
        // NORMAL status.
        assertEquals(0, BranelinSDKRealnamePaidAmountInfo.getRechargeAmount());
        assertEquals(648, BranelinSDKRealnamePaidAmountInfo.getQueryAmount());
        assertEquals(BranelinSDKRealnamePaidAmountInfo.Status.NORMAL, BranelinSDKRealnamePaidAmountInfo.getStatus());
    }

    @Test
    public void tapTapBindPhoneInfoAsksANewPlayerToBindAPhone() throws Exception {
        newPlayer();
        RealNameTestSupport.Result<String> r = new RealNameTestSupport.Result<>();
        BranelinSDKRealNameManager.getInstance().queryTapTapBindPhoneState(new OnCommonListener() {
            @Override
            public void onSuccess(String result) {
                r.ok(result);
            }

            @Override
            public void onFailed(BranelinCoreError error) {
                // A failure also calls ok, with text starting with failed, so the wait ends and
                // the JSON parse below fails the test.
                r.ok("failed: " + error);
            }
        });
        JSONObject info = new JSONObject(r.await().get());
        assertTrue(info.getBoolean("enable"));
        assertEquals("实名后", info.getString("showPath"));
        // The manager keeps the bind info after the query, so it can be read back here.
        assertNotNull(BranelinSDKRealNameManager.getInstance().getTapTapBindInfo());
    }
}
