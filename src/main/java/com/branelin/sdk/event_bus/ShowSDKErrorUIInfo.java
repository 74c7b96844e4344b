/*
 * Event payload carrying a BranelinSDKError alongside the activity and dismiss listener kept by
 * its SDKEventBusActivity base. Note that the constructor takes the listener before the error.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;
import com.branelin.core.info.BranelinSDKError;

public class ShowSDKErrorUIInfo extends SDKEventBusActivity {
    BranelinSDKError error;

    public ShowSDKErrorUIInfo(Activity activity, SDKUIDismissListener l, BranelinSDKError branelinSDKError) {
        super(activity, l);
        this.error = branelinSDKError;
    }

    public BranelinSDKError getError() {
        return error;
    }
}
