/*
 * Stand-in for VasDolly's channel reader, which reads the channel written into the APK's signing
 * block. The example package carries no such channel, so this answers null (no channel found)
 * unless a run sets {@link #channel}.
 */
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {
    /** The channel the package is taken to carry; null means none. */
    public static volatile String channel;

    public static String getChannel(Context context) {
        return channel;
    }
}
