/*
 * A push platform that finished registering: its name (e.g. "fcm", "self") and the register id
 * the platform gave this device. Providers hand it to the receivers' onRegisterSucceed.
 */
package com.ralradex.push.core;

public class JodoPushPlatform {

    private final String platformName;
    private final String regId;

    public JodoPushPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "JodoPushPlatform{" +
                "platformName='" + platformName + '\'' +
                ", regId='" + regId + '\'' +
                '}';
    }
}
