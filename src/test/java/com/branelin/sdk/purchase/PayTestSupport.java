/*
 * Shared steps of the payment tests: the stand-in server, one game activity, and the game's SDK
 * init and device login, done once per process (Robolectric keeps static state between the tests
 * of one run, and the purchase delegate keeps the first activity it was given). Payment events the
 * SDK posts for its UI (method list, payment guide) are collected by a subscriber on the event bus,
 * so a test sees them whether or not a UI module shows them.
 */
package com.branelin.sdk.purchase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.event_bus.SDKEventBusMsgInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class PayTestSupport {
    private static Activity activity;
    private static boolean loggedIn;
    private static final Events EVENTS = new Events();
    private static final List<Intent> STARTED = new ArrayList<>();

    private PayTestSupport() {
    }

    /** Collects the SDK's event-bus messages. */
    public static final class Events {
        final List<SDKEventBusMsgInfo> received = new ArrayList<>();

        @Subscribe
        public void on(SDKEventBusMsgInfo info) {
            synchronized (received) {
                received.add(info);
            }
        }
    }

    public static StubServer server() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        return StubServer.start();
    }

    public static Activity activity() {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            GlobalContextHolder.setGameActivity(activity);
        }
        return activity;
    }

    /** SDK init and device login as a game does them; true when an account is logged in. */
    public static boolean login() {
        server();
        if (!EventBus.getDefault().isRegistered(EVENTS)) {
            EventBus.getDefault().register(EVENTS);
        }
        if (loggedIn) {
            return true;
        }
        final Object[] result = new Object[2];
        BranelinSDKCore.getInstance().SDKInit(activity(), new BranelinSDKConfiguration("1"), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult r) {
                result[0] = "init";
            }

            @Override
            public void failure(BranelinSDKError error) {
                result[0] = error;
            }
        });
        idleUntil(() -> result[0] != null, 10000);
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity(), request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult r) {
                result[1] = r;
            }

            @Override
            public void failure(BranelinSDKError error) {
                result[1] = error;
            }
        });
        idleUntil(() -> result[1] != null, 10000);
        loggedIn = BranelinSDKAccessToken.currentAccessToken() != null;
        return loggedIn;
    }

    /**
     * Creates the activities the SDK asked for (Robolectric only records startActivity), as the
     * system would, and keeps their intents for the tests.
     */
    @SuppressWarnings("unchecked")
    private static void launchStarted() {
        Intent next;
        while ((next = nextStarted()) != null) {
            synchronized (STARTED) {
                STARTED.add(next);
            }
            if (next.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                Robolectric.buildActivity(cls, next).setup();
            } catch (Throwable t) {
                System.out.println("[test] could not open " + next + ": " + t);
            }
        }
    }

    /**
     * The next activity start asked for: through this test's application, or through the game
     * activity kept from an earlier test, which still starts activities with that test's
     * instrumentation (the purchase delegate keeps it as its context).
     */
    private static Intent nextStarted() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null && activity != null) {
            try {
                Field field = Activity.class.getDeclaredField("mInstrumentation");
                field.setAccessible(true);
                Object instrumentation = Shadow.extract(field.get(activity));
                Method method = instrumentation.getClass().getDeclaredMethod("getNextStartedActivity");
                method.setAccessible(true);
                next = (Intent) method.invoke(instrumentation);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return next;
    }

    /** Intents of the activities started so far, oldest first. */
    public static List<Intent> started() {
        synchronized (STARTED) {
            return new ArrayList<>(STARTED);
        }
    }

    /** The messages of the given type posted since the last clearEvents. */
    public static List<SDKEventBusMsgInfo> events(int msgType) {
        List<SDKEventBusMsgInfo> list = new ArrayList<>();
        synchronized (EVENTS.received) {
            for (SDKEventBusMsgInfo info : EVENTS.received) {
                if (info.getMsgType() == msgType) list.add(info);
            }
        }
        return list;
    }

    public static void clearEvents() {
        synchronized (EVENTS.received) {
            EVENTS.received.clear();
        }
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with the wall clock, so delayed work (the purchase poll) runs too.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            launchStarted();
            if (done.getAsBoolean()) return true;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The methods the stand-in billing server offers for the next orders. */
    public static void offer(String methods) {
        server().store("pay.config").put("methods", methods);
    }

    /** Starts a payment as the game does and waits for its callback: [info, error or null]. */
    public static Object[] pay(String itemId) {
        final Object[] out = new Object[3];
        BranelinSDKPaymentInfo info = new BranelinSDKPaymentInfo(itemId, "cp-" + System.nanoTime(), 0L, null,
                "Hero", null, "s1", "Server 1", "{}", 3);
        BranelinSDKPaymentManager.getInstance().startPayment(activity(), info, new BranelinSDKPaymentCallback() {
            @Override
            public void paymentProcessing(BranelinSDKPaymentInfo paymentInfo) {
                out[0] = paymentInfo;
                out[2] = "processing";
            }

            @Override
            public void paymentFailed(BranelinSDKPaymentInfo paymentInfo, BranelinSDKError error) {
                out[0] = paymentInfo;
                out[1] = error;
                out[2] = "failed";
            }
        });
        idleUntil(() -> out[2] != null, 8000);
        return out;
    }
}
