/*
 * Holds the ad SDK's privacy state. The SDK shows no consent dialog of its own and passes consent
 * to the networks as granted (see the network adapters), so personal information may be
 * collected; whether legitimate interest may be used is kept as set. Made by
 * LansaNia.initializeSdk, it tells the given SdkInitializationListener on the main thread that the
 * privacy step of the start-up is done.
 */
package com.lansania.common.privacy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lansania.common.Preconditions;
import com.lansania.common.SdkInitializationListener;

public class PersonalInfoManager {
    private volatile boolean mAllowLegitimateInterest;

    public PersonalInfoManager(Context context, String adUnitId, final SdkInitializationListener sdkInitializationListener) {
        Preconditions.checkNotNull(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sdkInitializationListener != null) {
                    sdkInitializationListener.onInitializationFinished();
                }
            }
        });
    }

    public boolean canCollectPersonalInformation() {
        return true;
    }

    public void setAllowLegitimateInterest(boolean allowLegitimateInterest) {
        mAllowLegitimateInterest = allowLegitimateInterest;
    }

    public boolean shouldAllowLegitimateInterest() {
        return mAllowLegitimateInterest;
    }
}
