/*
 * Holds two static references that code without a Context of its own can reach: the application
 * Context and the current game Activity. Both getters return null until the matching setter has
 * been called.
 */
package com.valderia.core.config;

import android.app.Activity;
import android.content.Context;

import com.IPublic;

import java.lang.ref.WeakReference;

public class GlobalContextHolder implements IPublic {
    private static Context sContext;

    public static void holdContext(Context context) {
        if (context != null) {
            // Only the application Context is stored. Passing an Activity here therefore does not
            // keep that Activity alive, and a null argument leaves the earlier value in place.
            sContext = context.getApplicationContext();
        }
    }

    public static Context get() {
        return sContext;
    }

    /**
     * This is a weak reference, so getGameActivity returns null once the Activity has been garbage
     * collected.
     */
    private static WeakReference<Activity> gameActivityRef;

    public static void setGameActivity(Activity activity) {
        gameActivityRef = new WeakReference<>(activity);
    }

    public static Activity getGameActivity() {
        if (gameActivityRef == null) {
            return null;
        }

        return gameActivityRef.get();
    }
}
