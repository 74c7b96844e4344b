/*
 * Result codes of native ad loads. Each code has a number (getIntCode, passed to the game's custom
 * listener) and a text (toString). Adapters put the network's own error text into a code with
 * modifyMessage before reporting it.
 */
package com.lansania.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE(1, "The ad unit has no line item."),
    NATIVE_ADAPTER_NOT_FOUND(2, "The network adapter class of this ad unit is not in the app."),
    NATIVE_ADAPTER_CONFIGURATION_ERROR(3, "The network adapter is not configured."),
    NETWORK_NO_FILL(4, "The network has no ad."),
    UNSPECIFIED(5, "Unspecified error.");

    private final int intCode;
    private String message;

    NativeErrorCode(int intCode, String message) {
        this.intCode = intCode;
        this.message = message;
    }

    public int getIntCode() {
        return intCode;
    }

    public void modifyMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
