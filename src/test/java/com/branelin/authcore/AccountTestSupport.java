/*
 * Shared steps of the account part's tests: the stand-in server, one game activity with the SDK
 * init done once per process (Robolectric keeps static state between the tests of a run), a
 * callback that keeps its outcome, idling the main looper, reading the code the stand-in server
 * "sent", and a new logged-in account.
 */
package com.branelin.authcore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithAccountRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.config.GlobalContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class AccountTestSupport {
    private static Activity activity;
    private static BranelinSDKInitResult initResult;

    private AccountTestSupport() {
    }

    /** The outcome of one SDK callback. */
    public static final class Outcome<T> implements BranelinSDKCallback<T> {
        public volatile T result;
        public volatile BranelinSDKError error;

        @Override
        public void success(T r) {
            result = r;
        }

        @Override
        public void failure(BranelinSDKError e) {
            error = e;
        }

        public boolean done() {
            return result != null || error != null;
        }

        /** Waits for the callback and returns the result, failing on an error. */
        public T get() {
            idleUntil(this::done);
            if (error != null) {
                throw new AssertionError("SDK error: " + error);
            }
            if (result == null) {
                throw new AssertionError("no callback");
            }
            return result;
        }
    }

    /** The stand-in server and the game activity, with SDK init done. */
    public static Activity game() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        StubServer.start();
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            GlobalContextHolder.setGameActivity(activity);
        }
        if (initResult == null) {
            Outcome<BranelinSDKInitResult> init = new Outcome<>();
            BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1"), init);
            initResult = init.get();
        }
        return activity;
    }

    public static BranelinSDKInitResult initResult() {
        game();
        return initResult;
    }

    /** Runs the main looper until done, for up to 20 s. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /**
     * As idleUntil, moving the main looper's clock on 100 ms per step, so that delayed messages
     * (the loopers' next ticks) come due.
     */
    public static boolean idleAdvancing(BooleanSupplier done) {
        return idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** The verification code the stand-in server last sent to a phone number or address. */
    public static String sentCode(String target) {
        Object code = StubServer.start().store("codes").get(target);
        return code == null ? null : code.toString();
    }

    /**
     * Logs a new player in with a new account name and password, and returns the token.
     */
    public static BranelinSDKAccessToken newAccountLogin() {
        return accountLogin("player-" + UUID.randomUUID().toString().substring(0, 8));
    }

    /**
     * Logs the player with this account name in (password "Passw0rd"), creating the account the
     * first time, and returns the token.
     */
    public static BranelinSDKAccessToken accountLogin(String name) {
        LoginWithAccountRequest request = new LoginWithAccountRequest(name, "Passw0rd", true);
        request.setCreateAccount(true);
        Outcome<BranelinSDKLoginResult> out = new Outcome<>();
        BranelinSDKLoginManager.getInstance().loginWithAccount(game(), request, out);
        return out.get().getAccessToken();
    }
}
