/*
 * Stand-in for AppLovin's privacy settings: keeps the user-consent flag it is given.
 */
package com.applovin.sdk;

import android.content.Context;

public class AppLovinPrivacySettings {
    private static boolean hasUserConsent;

    public static void setHasUserConsent(boolean consent, Context context) {
        hasUserConsent = consent;
        AppLovinSdk.received.add("setHasUserConsent " + consent);
    }
}
