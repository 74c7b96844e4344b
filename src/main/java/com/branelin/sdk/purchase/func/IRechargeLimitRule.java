/*
 * A rule that decides whether the current user may still pay a price, such as the Japanese
 * age-based monthly recharge caps of JPRechargeLimitRule.
 */
package com.branelin.sdk.purchase.func;

public interface IRechargeLimitRule {
    /**
     * @param price the item price in the currency's smallest unit
     * @return true when the payment may go on
     */
    boolean checkLimitRule(long price);
}
