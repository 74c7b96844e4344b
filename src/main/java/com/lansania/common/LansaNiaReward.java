/*
 * The reward a rewarded video's network reports when the user has watched it to the end: a label
 * and an amount.
 */
package com.lansania.common;

public final class LansaNiaReward {
    private final boolean mSuccess;
    private final String mLabel;
    private final int mAmount;

    private LansaNiaReward(boolean success, String label, int amount) {
        mSuccess = success;
        mLabel = label;
        mAmount = amount;
    }

    public static LansaNiaReward success(String label, int amount) {
        return new LansaNiaReward(true, label, amount);
    }

    @Override
    public String toString() {
        return "{success=" + mSuccess + ", label=" + mLabel + ", amount=" + mAmount + "}";
    }
}
