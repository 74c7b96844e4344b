/*
 * Shared steps of the third-party login tests: the stand-in server, the game activity with the
 * game's SDK init done once per process (Robolectric keeps static state between the tests of a
 * run), a callback that keeps its outcome, and the system's part: creating the activities the SDK
 * or a channel asked for, and answering a sign-in screen started for a result with the intent it
 * was started with (the channel stand-ins read the account from it).
 */
package com.branelin.sdk.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.SubSDKConfigManager;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.base.BaseConfigManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

final class LoginTestSupport {
    private static Activity activity;
    private static boolean inited;

    private LoginTestSupport() {
    }

    /** The outcome of one SDK callback. */
    static final class Outcome<T> implements BranelinSDKCallback<T> {
        volatile T result;
        volatile BranelinSDKError error;

        @Override
        public void success(T r) {
            result = r;
        }

        @Override
        public void failure(BranelinSDKError e) {
            error = e;
        }

        boolean done() {
            return result != null || error != null;
        }
    }

    /** The stand-in server and the game activity, with SDK init done. */
    static Activity game() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        StubServer.start();
        // Each test has its own application (and the activities it starts record there), so the game
        // activity is made again for a new one.
        if (activity == null || activity.getApplication() != RuntimeEnvironment.getApplication()) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            GlobalContextHolder.setGameActivity(activity);
        }
        if (!inited) {
            Outcome<BranelinSDKInitResult> init = new Outcome<>();
            BranelinSDKCore.getInstance().SDKInit(activity, new BranelinSDKConfiguration("1"), init);
            idleUntil(init::done);
            inited = init.result != null;
        }
        return activity;
    }

    /** Runs the main looper (and what the system would start) until done, for up to 15 s. */
    static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            launchStarted();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As idleUntil, answering a sign-in screen the game activity started for a result. */
    static void idleAnsweringSignIn(BooleanSupplier done) {
        ShadowActivity game = shadowOf(activity);
        idleUntil(() -> {
            ShadowActivity.IntentForResult request = game.getNextStartedActivityForResult();
            if (request != null) {
                game.receiveResult(request.intent, Activity.RESULT_OK, request.intent);
            }
            return done.getAsBoolean();
        });
    }

    /** Creates the activities that were started with a component (WeChat's entry activity ...). */
    @SuppressWarnings("unchecked")
    private static void launchStarted() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                continue;
            }
            try {
                Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The id of the access token's linked account of that type, or null. */
    static String linkedId(String type) {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            return null;
        }
        for (BranelinSDKThirdPartyAccount account : token.getLinkedAccount().getAccounts()) {
            if (type.equals(account.getType().getName())) {
                return account.getId();
            }
        }
        return null;
    }

    /** True when the access token lists a linked account with that id. */
    static boolean hasLinked(String id) {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token != null) {
            for (BranelinSDKThirdPartyAccount account : token.getLinkedAccount().getAccounts()) {
                if (id.equals(account.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sets one sdkinfo.res value in the SDK's loaded config (as a build of another channel would
     * carry it) and drops the cached distributor; returns the old value.
     */
    static String setConfig(String key, String value) throws Exception {
        String old = SDKConfigManager.getInstance().getStringConfig(key, activity);
        for (BaseConfigManager manager : new BaseConfigManager[]{SDKConfigManager.getInstance(), SubSDKConfigManager.getInstance()}) {
            manager.getStringConfig(key, activity);
            Field config = BaseConfigManager.class.getDeclaredField("jsonConfig");
            config.setAccessible(true);
            ((JSONObject) config.get(manager)).put(key, value);
            Field distributor = SDKConfigManager.class.getDeclaredField("finalDistributor");
            distributor.setAccessible(true);
            distributor.set(manager, null);
        }
        return old;
    }
}
