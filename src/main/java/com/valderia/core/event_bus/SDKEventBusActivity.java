/*
 * Event-bus payload for messages that open an SDK screen: the activity to show it on and the
 * listener to call when it closes. Screen-specific payloads extend it.
 */
package com.valderia.core.event_bus;

import android.app.Activity;

import com.IPublic;
import com.valderia.core.listener.SDKUIDismissListener;

public class SDKEventBusActivity implements IPublic {
    private final Activity activity;
    private final SDKUIDismissListener dismissListener;

    public SDKEventBusActivity(Activity activity, SDKUIDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public SDKUIDismissListener getDismissListener() {
        return dismissListener;
    }
}
