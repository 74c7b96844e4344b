/*
 * Called by the purchase poll when new unconsumed orders appear for the character. The list holds
 * every unconsumed order that is not being consumed right now, not only the new ones.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.List;

public interface BranelinSDKUnconsumedItemUpdatedCallback extends IPublic {
    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> newItems);
}
