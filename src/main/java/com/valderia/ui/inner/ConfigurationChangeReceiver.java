/*
 * Receiver of the system's configuration-change broadcast (e.g. the screen turned). BaseView
 * registers one per activity with getInterFilter and unregisters it when the activity dies;
 * onReceive is the caller's.
 */
package com.valderia.ui.inner;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class ConfigurationChangeReceiver extends BroadcastReceiver {

    public static IntentFilter getInterFilter() {
        return new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
    }
}
