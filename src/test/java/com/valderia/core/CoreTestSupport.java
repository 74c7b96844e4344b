/*
 * Shared steps of the core part's tests: the application context the SDK needs, idling the main
 * looper while waiting for a callback or the stand-in server, the events the stand-in analyze host
 * has received, and playing the system's permission prompt.
 */
package com.valderia.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.valderia.core.config.GlobalContextHolder;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    /** Starts the stand-in server and gives the SDK this test's application context. */
    public static Application setUp() {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        GlobalContextHolder.holdContext(app);
        return app;
    }

    /** Idles the main looper until the condition holds or the time is up; returns the condition. */
    public static boolean await(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        return done.getAsBoolean();
    }

    /** The permission flow ignores a second ask within one second of the last one. */
    public static void waitPastAskGuard() {
        await(() -> false, 1100);
    }

    @SuppressWarnings("unchecked")
    public static List<JSONObject> receivedEvents() {
        return (List<JSONObject>) StubServer.start().store("analytics")
                .computeIfAbsent("events", k -> Collections.synchronizedList(new ArrayList<JSONObject>()));
    }

    /** The event named ev that the stand-in analyze host received, or null. */
    public static JSONObject receivedEvent(String ev) {
        List<JSONObject> events = receivedEvents();
        synchronized (events) {
            for (JSONObject e : events) {
                if (ev.equals(e.optString("ev"))) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Answers the activity's pending permission request as the system would: grants or denies
     * the permissions through the shadow application and delivers the result. False when no
     * request is pending.
     */
    public static boolean answerSystemPrompt(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            return false;
        }
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(names);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }
}
