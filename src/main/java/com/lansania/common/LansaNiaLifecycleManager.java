/*
 * Passes the game Activity's lifecycle calls (LansaNia.onCreate ... onBackPressed, reached through
 * BraneLinSDK.onPause and its siblings) on to the LifecycleListeners that network custom events
 * registered when they started. One process-wide instance; listeners are kept in the order they
 * were added and each is added once.
 */
package com.lansania.common;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The manager is itself a LifecycleListener, so each Activity callback it receives is passed on by
 * the matching method to every registered listener, in the order they were added.
 */
public class LansaNiaLifecycleManager implements LifecycleListener {
    private static volatile LansaNiaLifecycleManager sInstance;

    /**
     * CopyOnWriteArrayList lets a listener be added while a callback is being passed on: the loop
     * walks a snapshot, so the new listener is reached only from the next callback.
     */
    private final List<LifecycleListener> mLifecycleListeners = new CopyOnWriteArrayList<>();

    private LansaNiaLifecycleManager() {
    }

    /**
     * The context argument is not used; the double-checked lock on the volatile field makes one
     * instance even when the first calls come from several threads.
     */
    public static LansaNiaLifecycleManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (LansaNiaLifecycleManager.class) {
                if (sInstance == null) {
                    sInstance = new LansaNiaLifecycleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null is ignored, and a listener already present (by equals) is not added again, so it gets
     * each lifecycle call once.
     */
    public void addLifecycleListener(LifecycleListener listener) {
        if (listener != null && !mLifecycleListeners.contains(listener)) {
            mLifecycleListeners.add(listener);
        }
    }

    @Override
    public void onCreate(Activity activity) {
        // No listener's exception is caught here, so one that throws stops this callback from
        // reaching the listeners after it.
        for (LifecycleListener l : mLifecycleListeners) {
            l.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onStart(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onPause(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onResume(activity);
        }
    }

    @Override
    public void onRestart(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onRestart(activity);
        }
    }

    @Override
    public void onStop(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onDestroy(activity);
        }
    }

    @Override
    public void onBackPressed(Activity activity) {
        for (LifecycleListener l : mLifecycleListeners) {
            l.onBackPressed(activity);
        }
    }
}
