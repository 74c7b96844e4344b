/*
 * Click listener that lets one click through and drops the clicks that follow within
 * THROTTLE_MILLIS, so a double tap does not open a page or send a request twice. Subclasses get
 * the clicks that pass in onThrottleClick.
 */
package com.valderia.ui.inner;

import android.os.SystemClock;
import android.view.View;

public abstract class OnThrottleClickListener implements View.OnClickListener {
    public static final long THROTTLE_MILLIS = 1000L;
    private long lastClickTime = -THROTTLE_MILLIS;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < THROTTLE_MILLIS) {
            return;
        }
        lastClickTime = now;
        onThrottleClick(v);
    }

    protected abstract void onThrottleClick(View v);
}
