/*
 * Told once the ad SDK's start-up (LansaNia.initializeSdk) has finished: the privacy settings are
 * in place and the network adapters have been started.
 */
package com.lansania.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
