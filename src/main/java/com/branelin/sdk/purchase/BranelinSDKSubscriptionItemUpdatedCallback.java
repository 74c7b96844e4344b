/*
 * Called by the purchase poll with the subscriptions that are new or whose valid time, invalid
 * time or state changed since the last poll.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.List;

public interface BranelinSDKSubscriptionItemUpdatedCallback extends IPublic {
    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> newItems);
}
