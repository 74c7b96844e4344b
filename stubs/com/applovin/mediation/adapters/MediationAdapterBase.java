/*
 * Stand-in for AppLovin MAX's base class of mediation adapters: it keeps the SDK it was made with,
 * logs, and holds the reward the adapter passes on, which configureReward makes for the ad's
 * placement (one unit named after it).
 */
package com.applovin.mediation.adapters;

import android.util.Log;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.sdk.AppLovinSdk;

public abstract class MediationAdapterBase implements MaxAdapter {
    private final AppLovinSdk sdk;
    private MaxReward reward = new MaxReward("", 0);

    public MediationAdapterBase(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    protected void log(String message) {
        Log.d(getClass().getSimpleName(), message);
        AppLovinSdk.received.add(getClass().getSimpleName() + ": " + message);
    }

    protected MaxReward getReward() {
        return reward;
    }

    protected void configureReward(MaxAdapterResponseParameters parameters) {
        reward = new MaxReward(parameters.getThirdPartyAdPlacementId(), 1);
    }
}
