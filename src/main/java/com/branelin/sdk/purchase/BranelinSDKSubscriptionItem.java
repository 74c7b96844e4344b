/*
 * One subscription order of the character as the server lists it: item and SDK order ID, the
 * time span it is valid for (milliseconds) and its state (1 = active, 0 = expired or cancelled).
 * The poll compares valid time, invalid time and state to tell when a subscription changed.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKSubscriptionItem implements IPublic {
    private final String itemID;
    private final String sdkOrderID;
    private final long validTime;
    private final long invalidTime;
    private final int state;

    public BranelinSDKSubscriptionItem(JSONObject jsonObject) throws Exception {
        this.itemID = jsonObject.getString("itemId");
        this.sdkOrderID = jsonObject.getString("sdkOrderId");
        this.validTime = jsonObject.optLong("validTime");
        this.invalidTime = jsonObject.optLong("invalidTime");
        this.state = jsonObject.optInt("state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "BranelinSDKSubscriptionItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", validTime=" + validTime +
                ", invalidTime=" + invalidTime +
                ", state=" + state +
                '}';
    }
}
