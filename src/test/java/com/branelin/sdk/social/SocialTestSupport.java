/*
 * Shared steps of the social part's tests: the SDK started once against the stand-in server (its
 * online params carry the share entrances, social links, customer service and terms pages), a
 * game activity that forwards its activity results to the SDK as a game does, a logged-in player,
 * a picture file to share, the player leaving for another app and coming back, and callbacks that
 * keep their outcome.
 */
package com.branelin.sdk.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.branelin.authcore.AccountTestSupport;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKCore;
import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.sdk.config.SubSDKConfigManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public final class SocialTestSupport {
    private static ActivityController<GameHostActivity> host;

    private SocialTestSupport() {
    }

    /** A game activity: forwards activity results to the SDK, as the game's activity does. */
    public static class GameHostActivity extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            BranelinSDKCore.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /** The SDK started (stand-in server, init with the online params) and the game's activity. */
    public static Activity game() {
        AccountTestSupport.game();
        // Robolectric gives every test a new application: the game's activity belongs to it.
        if (host == null || host.get().getApplication() != RuntimeEnvironment.getApplication()) {
            host = Robolectric.buildActivity(GameHostActivity.class).setup();
        }
        return host.get();
    }

    /** A new player logged in. */
    public static BranelinSDKAccessToken login() {
        game();
        return AccountTestSupport.newAccountLogin();
    }

    /** The player goes to another app for the given time and comes back to the game. */
    public static void awayAndBack(long millis) {
        game();
        host.pause().stop();
        try {
            // Real time: the SDK measures the time away with the wall clock.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        host.restart().start().resume();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean idleUntil(java.util.function.BooleanSupplier done) {
        return AccountTestSupport.idleUntil(done);
    }

    /** A small PNG in the game's files, as a game saves a screenshot to share. */
    public static File picture(String name) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        File file = new File(game().getFilesDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the body with the sdkinfo.res key taken out of the loaded config, as in a game built without it. */
    public static void withoutConfigKey(String key, Runnable body) throws Exception {
        SubSDKConfigManager.getInstance().getStringConfig(key, game());
        Field f = BaseConfigManager.class.getDeclaredField("jsonConfig");
        f.setAccessible(true);
        JSONObject config = (JSONObject) f.get(SubSDKConfigManager.getInstance());
        Object value = config.remove(key);
        try {
            body.run();
        } finally {
            config.put(key, value);
        }
    }

    /** The outcome of one BranelinCoreCallback. */
    public static final class CoreOutcome implements BranelinCoreCallback<String> {
        public volatile boolean done;
        public volatile String result;
        public volatile BranelinCoreError error;

        @Override
        public void success(String r) {
            result = r;
            done = true;
        }

        @Override
        public void failure(BranelinCoreError e) {
            error = e;
            done = true;
        }

        public CoreOutcome await() {
            idleUntil(() -> done);
            if (!done) {
                throw new AssertionError("no callback");
            }
            return this;
        }
    }
}
