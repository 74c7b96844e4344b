/*
 * Shared steps of the push tests. Push init succeeds once per process (MainPushManager keeps it),
 * and Robolectric keeps static state between the tests of one run, so initOnce runs the game's
 * init the first time and hands every later caller the same result. Before that init, a tag is set
 * so the init test can see the queued request replayed.
 */
package com.ralradex.push;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralradex.push.core.JodoInitCallback;
import com.ralradex.push.core.JodoPushClient;
import com.ralradex.push.core.JodoPushError;
import com.valderia.core.config.GlobalContextHolder;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

final class PushTestSupport {
    static final String QUEUED_TAG = "early-bird";

    private static String deviceId;
    private static JodoPushError error;
    private static boolean started;

    private PushTestSupport() {
    }

    static StubServer server() {
        GlobalContextHolder.holdContext(RuntimeEnvironment.getApplication());
        return StubServer.start();
    }

    /** The push device id the init callback got (null if it failed: see initError). */
    static String initOnce() {
        server();
        if (!started) {
            started = true;
            JodoPushClient.setTags(Collections.singleton(QUEUED_TAG));
            JodoPushClient.init(RuntimeEnvironment.getApplication(), "1001", "open-device-test", new JodoInitCallback() {
                @Override
                public void onSuccess(String id) {
                    deviceId = id;
                }

                @Override
                public void onFail(JodoPushError e) {
                    error = e;
                }
            });
        }
        idleUntil(() -> deviceId != null || error != null, 15000);
        return deviceId;
    }

    static JodoPushError initError() {
        return error;
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition. */
    static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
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
}
