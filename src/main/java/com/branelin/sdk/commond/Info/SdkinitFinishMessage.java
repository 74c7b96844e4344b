/*
 * Result of the SDK init tasks: the data the app-init request got from the server, kept as the
 * JSON text the response carried (the online params: sdk_params, timestamp and so on).
 */
package com.branelin.sdk.commond.Info;

public class SdkinitFinishMessage {
    private final String data;

    public SdkinitFinishMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SdkinitFinishMessage{data=" + data + '}';
    }
}
