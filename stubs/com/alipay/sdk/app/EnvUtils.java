/*
 * Stand-in for the Alipay SDK's environment switch: the stand-in runs in the online environment.
 */
package com.alipay.sdk.app;

public final class EnvUtils {
    public enum EnvEnum {
        ONLINE,
        SANDBOX
    }

    private EnvUtils() {
    }

    public static EnvEnum geEnv() {
        return EnvEnum.ONLINE;
    }
}
