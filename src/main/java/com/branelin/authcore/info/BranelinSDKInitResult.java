/*
 * Result of BranelinSDKCore.SDKInit: the online params the SDK server answered the app init with
 * (JSON text: sdk_params, timestamp and so on).
 */
package com.branelin.authcore.info;

import com.IPublic;

public class BranelinSDKInitResult implements IPublic {
    private final String onlineParams;

    public BranelinSDKInitResult(String onlineParams) {
        this.onlineParams = onlineParams;
    }

    public String getOnlineParams() {
        return onlineParams;
    }

    @Override
    public String toString() {
        return "BranelinSDKInitResult{onlineParams=" + onlineParams + "}";
    }
}
