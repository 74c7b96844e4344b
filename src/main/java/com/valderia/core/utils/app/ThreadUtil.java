/*
 * Posts work to the main thread (now or after a delay, with removal of a pending post) or to a
 * shared background pool. runOnMainThread without a delay runs the task at once when it is called
 * on the main thread, and posts it otherwise. runInBackground can also take a follow-up task that
 * runs after the background task, on the main thread or on the same background thread.
 */
package com.valderia.core.utils.app;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "sdk-background-" + COUNT.incrementAndGet());
            t.setDaemon(true);
            return t;
        }
    });

    public static boolean isOnMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void runOnMainThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (isOnMainThread()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnMainThread(Runnable runnable, long delayMillis) {
        if (runnable == null) {
            return;
        }
        MAIN.postDelayed(runnable, delayMillis);
    }

    public static void removeCallbackOnMain(Runnable runnable) {
        if (runnable != null) {
            MAIN.removeCallbacks(runnable);
        }
    }

    public static void runInBackground(Runnable runnable) {
        if (runnable != null) {
            BACKGROUND.execute(runnable);
        }
    }

    /**
     * Runs task in the background and then then, on the main thread when thenOnMain is true,
     * otherwise right after it on the same background thread.
     */
    public static void runInBackground(final Runnable task, final Runnable then, final boolean thenOnMain) {
        BACKGROUND.execute(new Runnable() {
            @Override
            public void run() {
                if (task != null) {
                    task.run();
                }
                if (then == null) {
                    return;
                }
                if (thenOnMain) {
                    MAIN.post(then);
                } else {
                    then.run();
                }
            }
        });
    }
}
