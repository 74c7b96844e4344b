/*
 * Shared steps of the real-name tests: a new logged-in player for each test (the stand-in server
 * keeps one real-name identity per account, and Robolectric keeps the SDK's static state between the
 * tests of a run), ID numbers made from a birth date, the stand-in server's play-time clock, and a
 * callback holder that waits on the main looper.
 */
package com.branelin.sdk.realname;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.network.HeaderManager;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import stubserver.StubServer;

final class RealNameTestSupport {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};

    private RealNameTestSupport() {
    }

    /** One callback's outcome. */
    static final class Result<T> {
        volatile T value;
        volatile BranelinSDKError error;
        volatile boolean done;

        void ok(T v) {
            value = v;
            done = true;
        }

        void fail(BranelinSDKError e) {
            error = e;
            done = true;
        }

        Result<T> await() {
            if (!AccountTestSupport.idleUntil(() -> done)) {
                throw new AssertionError("no callback");
            }
            return this;
        }

        /** The callback's value; an error callback fails the test. */
        T get() {
            if (error != null) {
                throw new AssertionError("SDK error: " + error);
            }
            return value;
        }
    }

    /** SDK init done, the server's clock real, and a new player logged in. */
    static void newPlayer() {
        AccountTestSupport.game();
        StubServer.start().store("realname_state").remove("now");
        AccountTestSupport.newAccountLogin();
    }

    /** A legal ID number (region 110101, sequence 123, GB 11643 check digit) for the birth date. */
    static String idNumber(LocalDate birth) {
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * WEIGHTS[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    /** The same number with a wrong check digit. */
    static String wrongCheckDigit(String id) {
        char last = id.charAt(17);
        return id.substring(0, 17) + (last == '0' ? '1' : '0');
    }

    /** Sets the clock of the stand-in server's play-time rules. */
    static void serverClock(LocalDateTime time) {
        StubServer.start().store("realname_state").put("now", time.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
    }

    /** The last Friday (or today, if Friday) at the given hour and minute. */
    static LocalDateTime friday(int hour, int minute) {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.FRIDAY)).atTime(hour, minute);
    }

    private static String token() {
        return HeaderManager.getInstance().getHeadersMap().get(HeaderManager.HEADER_KEY_SESSION_TOKEN);
    }

    /** The stand-in server's game account id of the logged-in player. */
    static String accountId() {
        return String.valueOf(StubServer.start().store("sessions").get(token()));
    }

    /** How many requests of this route the logged-in player sent so far. */
    static int sent(String route) {
        String token = token();
        int n = 0;
        for (StubServer.Req req : StubServer.start().received(route)) {
            if (token != null && token.equals(req.header("session-token"))) {
                n++;
            }
        }
        return n;
    }
}
