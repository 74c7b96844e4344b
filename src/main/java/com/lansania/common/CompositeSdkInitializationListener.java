/*
 * Joins several start-up steps into one SdkInitializationListener: it counts the
 * onInitializationFinished calls it receives and tells the wrapped listener only when the given
 * number has arrived. LansaNia.initializeSdk gives one of these, with a count of 2, to both the
 * PersonalInfoManager and the AdapterConfigurationManager. Calls beyond the count are ignored.
 */
package com.lansania.common;

public class CompositeSdkInitializationListener implements SdkInitializationListener {
    private final SdkInitializationListener mSdkInitializationListener;
    private int mTimes;

    public CompositeSdkInitializationListener(SdkInitializationListener sdkInitializationListener, int times) {
        Preconditions.checkNotNull(sdkInitializationListener);
        mSdkInitializationListener = sdkInitializationListener;
        mTimes = times;
    }

    @Override
    public void onInitializationFinished() {
        mTimes--;
        if (mTimes == 0) {
            mSdkInitializationListener.onInitializationFinished();
        }
    }
}
