/*
 * Stand-in for Google Play services' GoogleApiAvailability: answers whether Play services are
 * usable with ConnectionResult codes (0 = SUCCESS). The stand-in device has them; code among the
 * tests may set {@link #status} to another code (e.g. 1, SERVICE_MISSING).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    public static volatile int status = 0;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return status;
    }
}
