/*
 * Result codes of the rewarded video, interstitial and banner paths and of the network adapters'
 * start-up. Each code has a number (getIntCode, which the game's listeners receive) and a text
 * (toString). Adapters put the network's own error text into a code with modifyMessage before
 * reporting it; the text stays on that constant until it is changed again.
 */
package com.lansania.mobileads;

public enum LansaNiaErrorCode {
    ADAPTER_INITIALIZATION_SUCCESS(0, "Adapter initialized."),
    NO_FILL(1, "No ad is available for this entry."),
    VIDEO_NOT_AVAILABLE(2, "No video loaded for this ad unit."),
    ADAPTER_NOT_FOUND(3, "The network adapter class of this ad unit is not in the app."),
    ADAPTER_CONFIGURATION_ERROR(4, "The network adapter is not configured."),
    MISSING_AD_UNIT_ID(5, "The ad unit id is missing."),
    INTERNAL_ERROR(6, "Internal error."),
    UNSPECIFIED(7, "Unspecified error.");

    private final int intCode;
    private String message;

    LansaNiaErrorCode(int intCode, String message) {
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
