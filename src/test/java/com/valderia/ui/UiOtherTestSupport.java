/*
 * Shared steps of the uiother tests (pay, announcement, notice and guide screens): the stand-in
 * server and what its online params answer (table "uiother"), a game screen with the UI module
 * started (the platform creates its BaseUIProvider at app start; Robolectric when it is first asked
 * for), the SDK init and device login as a game does them, idling the main looper (and opening the
 * activities the SDK asks for) until a condition holds, and the windows that are open.
 */
package com.valderia.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.service.InitConfigManager;
import com.valderia.core.config.GlobalContextHolder;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class UiOtherTestSupport {
    private static final List<Intent> STARTED = new ArrayList<>();
    private static final List<Activity> OPENED = new ArrayList<>();

    private UiOtherTestSupport() {
    }

    /** The stand-in server; the SDK gets this test's application context. */
    public static StubServer server() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        return StubServer.start();
    }

    /** What the server's online params answer next (see stubserver.UiOtherRoutes). */
    public static Map<String, Object> knobs() {
        return server().store("uiother");
    }

    /**
     * A game screen of this test, with the UI module started. Robolectric gives every test its own
     * application while the event bus lives on in the process, so the UI provider of an earlier
     * test is taken off the bus first (an app has one).
     */
    public static Activity game() {
        server();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GlobalContextHolder.setGameActivity(activity);
        for (Object subscriber : subscribers()) {
            if (subscriber instanceof BaseUIProvider) {
                EventBus.getDefault().unregister(subscriber);
            }
        }
        ContentProviderClient client = activity.getContentResolver()
                .acquireContentProviderClient(activity.getPackageName() + ".BaseUIProvider");
        if (client != null) {
            client.close();
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static List<Object> subscribers() {
        try {
            Field f = EventBus.class.getDeclaredField("typesBySubscriber");
            f.setAccessible(true);
            return new ArrayList<>(((Map<Object, ?>) f.get(EventBus.getDefault())).keySet());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SDK init and a device login on the given screen; true when an account is logged in. */
    public static boolean login(Activity activity) {
        final Object[] result = new Object[2];
        BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1"), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult r) {
                result[0] = r;
            }

            @Override
            public void failure(BranelinSDKError error) {
                result[0] = error;
            }
        });
        idleUntil(() -> result[0] != null, 15000);
        if (BranelinSDKAccessToken.currentAccessToken() != null) {
            return true;
        }
        LoginWithDeviceRequest request = new LoginWithDeviceRequest();
        request.setCreateAccount(true);
        BranelinSDKLoginManager.getInstance().loginWithDevice(activity, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult r) {
                result[1] = r;
            }

            @Override
            public void failure(BranelinSDKError error) {
                result[1] = error;
            }
        });
        idleUntil(() -> result[1] != null, 15000);
        return BranelinSDKAccessToken.currentAccessToken() != null;
    }

    /** The online params as the SDK fetches them (the announcement refetch does the same). */
    public static String onlineParams(Activity activity) {
        final String[] data = new String[1];
        InitConfigManager.getInstance().getOnlineConfig(activity, new InitConfigManager.OnGetOnlineConfigListener() {
            @Override
            public void onGetConfigSuccess(String result) {
                data[0] = result;
            }

            @Override
            public void onGetConfigFailed(BranelinSDKError error) {
                data[0] = "{}";
            }
        });
        idleUntil(() -> data[0] != null, 15000);
        return data[0];
    }

    /**
     * Runs the main looper until the condition holds or the time is up; returns the condition. The
     * looper's clock moves on with the wall clock, and the activities the SDK asks for are opened.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            openStarted();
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

    /** Lets the device's clock run on by the given time (delayed work comes due). */
    public static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        openStarted();
    }

    @SuppressWarnings("unchecked")
    private static void openStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            STARTED.add(next);
            if (next.getComponent() == null) continue;
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                OPENED.add(Robolectric.buildActivity(cls, next).setup().get());
            } catch (Throwable t) {
                System.out.println("[test] could not open " + next + ": " + t);
            }
        }
    }

    /** The activities the SDK asked for so far, oldest first. */
    public static List<Intent> started() {
        return new ArrayList<>(STARTED);
    }

    /** The last opened SDK activity of the given class, or null. */
    public static <T extends Activity> T opened(Class<T> cls) {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (cls.isInstance(OPENED.get(i))) return cls.cast(OPENED.get(i));
        }
        return null;
    }

    /** The root views of the windows open now (after what is due on the main looper), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<View> windows() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object inst = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> open = new ArrayList<>();
            for (View v : (List<View>) f.get(inst)) {
                if (v.isAttachedToWindow()) open.add(v);
            }
            return open;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest open window holding a view with the given id, or null. */
    public static View windowWith(int id) {
        View found = null;
        for (View v : windows()) {
            if (v.findViewById(id) != null) found = v;
        }
        return found;
    }
}
