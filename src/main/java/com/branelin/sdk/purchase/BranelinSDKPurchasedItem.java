/*
 * One consumable order of the character as the server lists it: item, SDK and game order IDs,
 * purchase and consume times in milliseconds, the game's extra data and the consume state (0 =
 * not yet consumed, 1 = consumed). Built from one element of the purchased-items reply; the item
 * and order IDs are required, the rest default to empty or 0.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPurchasedItem implements IPublic {
    private final String itemID;
    private final String sdkOrderID;
    private final String cpOrderID;
    private final long purchaseDate;
    private final long consumeDate;
    private final int consumeState;
    private final String cp_extra_data;

    public BranelinSDKPurchasedItem(JSONObject jsonObject) throws Exception {
        this.itemID = jsonObject.getString("itemId");
        this.sdkOrderID = jsonObject.getString("sdkOrderId");
        this.cpOrderID = jsonObject.optString("cpOrderId");
        this.purchaseDate = jsonObject.optLong("purchaseTime");
        this.consumeDate = jsonObject.optLong("consumeTime");
        this.consumeState = jsonObject.optInt("consumeState");
        this.cp_extra_data = jsonObject.optString("cpExtraData");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    /**
     * 0 while the order waits to be consumed, 1 once consumed.
     */
    public int getConsumeState() {
        return consumeState;
    }

    public String getCp_extra_data() {
        return cp_extra_data;
    }

    @Override
    public String toString() {
        return "BranelinSDKPurchasedItem{" +
                "itemID='" + itemID + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", consumeDate=" + consumeDate +
                ", consumeState=" + consumeState +
                '}';
    }
}
