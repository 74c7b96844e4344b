/*
 * Process-wide holder of the app context the ad SDK runs in. LansaNia.initializeSdk creates it
 * during start-up; the first call keeps the application context, later calls return the same
 * instance.
 */
package com.lansania.common;

import android.content.Context;

public class ClientMetadata {
    private static volatile ClientMetadata sInstance;

    private final Context mContext;

    private ClientMetadata(Context context) {
        mContext = context.getApplicationContext();
    }

    public static ClientMetadata getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ClientMetadata.class) {
                if (sInstance == null) {
                    sInstance = new ClientMetadata(context);
                }
            }
        }
        return sInstance;
    }
}
