/*
 * Stand-in for Kuaishou's channel payload helper, which reads the channel packed into the APK.
 * The example package carries none, so this answers null unless a run sets {@link #channel}.
 */
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {
    /** The channel the package is taken to carry; null means none. */
    public static volatile String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
