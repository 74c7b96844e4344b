/*
 * Stand-in for the AppCoins billing SDK: item types (their names are the type strings).
 */
package com.appcoins.sdk.billing.types;

public enum SkuType {
    inapp,
    subs
}
