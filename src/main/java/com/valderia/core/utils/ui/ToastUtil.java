/*
 * Short toasts in the middle or at the bottom of the screen, always shown from the main thread.
 */
package com.valderia.core.utils.ui;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.valderia.core.utils.app.ThreadUtil;

/**
 * Toasts are built and shown only inside the runnable handed to ThreadUtil.runOnMainThread, so
 * callers on any thread may use these methods.
 */
public class ToastUtil {

    public static void center(final String text, final Context context) {
        show(text, context, Gravity.CENTER);
    }

    public static void bottom(final String text, final Context context) {
        // The -1 makes show skip setGravity, so the toast keeps the system's default placement.
        show(text, context, -1);
    }

    private static void show(final String text, final Context context, final int gravity) {
        // A null context or null text returns at once: nothing is posted and no toast appears.
        if (context == null || text == null) {
            return;
        }
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                // Gravity.CENTER is positive and is applied with zero x and y offsets; only the
                // negative value from bottom skips this step.
                if (gravity >= 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
