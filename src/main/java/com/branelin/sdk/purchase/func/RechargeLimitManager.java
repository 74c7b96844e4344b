/*
 * Hands out the recharge-limit rules the payment flow checks before it shows the method list.
 */
package com.branelin.sdk.purchase.func;

public class RechargeLimitManager {
    private static final IRechargeLimitRule JP_RECHARGE_LIMIT_RULE = new JPRechargeLimitRule();

    private RechargeLimitManager() {
    }

    /**
     * The Japanese age-based monthly cap, used when the SDK region is Japan.
     */
    public static IRechargeLimitRule getJPRechargeLimitRule() {
        return JP_RECHARGE_LIMIT_RULE;
    }
}
