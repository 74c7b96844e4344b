/*
 * Moves analytics intents onto one dedicated HandlerThread so AnalyzeManager.processServiceIntent
 * handles them one at a time, in the order they are posted. processAnalyzeIntent first marks the
 * parceled event as on-check when the intent asks for it. It then queues the intent with the
 * application context. The thread and handler are static and are rebuilt if the thread has died.
 * onValidateThread lets callers tell whether they are already running on that thread.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class ThreadServiceManager {

    private static final String THREAD_NAME = "analyzeThread";

    private static HandlerThread analyzeThread;
    private static Handler analyzeHandler;

    private ThreadServiceManager() {
        checkThread();
    }

    public static ThreadServiceManager getInstance() {
        return Instance.instance;
    }

    public static boolean onValidateThread() {
        // Matches on the thread name, so any thread whose name contains analyzeThread also passes.
        return Thread.currentThread().getName().contains(THREAD_NAME);
    }

    /**
     * Double-checked under the class lock so that concurrent callers start only one replacement
     * thread. The handler is always bound to the newest looper.
     */
    private void checkThread() {
        if (analyzeThread == null || !analyzeThread.isAlive()) {
            synchronized (ThreadServiceManager.class) {
                if (analyzeThread == null || !analyzeThread.isAlive()) {
                    analyzeThread = new HandlerThread(THREAD_NAME);
                    analyzeThread.start();
                    analyzeHandler = new Handler(analyzeThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // Every message is cast to AnalyzeThreadIntentObj; in this class only
                            // processAnalyzeIntent posts to this handler.
                            AnalyzeThreadIntentObj obj = (AnalyzeThreadIntentObj) msg.obj;
                            AnalyzeManager.getInstance().processServiceIntent(obj.getIntent(), obj.getContext());
                        }
                    };
                }
            }
        }
    }

    public void processAnalyzeIntent(final Intent intent, final Context context) {
        checkThread();
        // A missing or unreadable analyze_event extra is only printed, and the intent is still
        // queued below.
        try {
            final Event event = (Event) intent.getParcelableExtra("analyze_event");
            if (intent.getBooleanExtra("analyze_oncheck", false)) {
                event.setOnCheck(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null && context != null) {
            // The application context is stored instead of the caller's, so the queued message
            // does not hold an Activity.
            analyzeHandler.sendMessage(analyzeHandler.obtainMessage(101,
                    new AnalyzeThreadIntentObj(intent, context.getApplicationContext())));
        }
    }

    static class AnalyzeThreadIntentObj {
        Intent intent;
        Context context;

        public AnalyzeThreadIntentObj(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
        }

        public Intent getIntent() {
            return intent;
        }

        public Context getContext() {
            return context;
        }
    }

    /**
     * Holder class: the JVM creates the singleton once, on the first getInstance call, which also
     * starts the thread.
     */
    static class Instance {
        static ThreadServiceManager instance = new ThreadServiceManager();
    }
}
