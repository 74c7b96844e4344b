/*
 * Stand-in for HMS IAP: a purchase's data, read from its JSON (productId, productName,
 * purchaseToken, purchaseState 0 = bought, purchaseType).
 */
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseData {
    private final JSONObject json;

    public InAppPurchaseData(String purchaseData) throws JSONException {
        json = new JSONObject(purchaseData);
    }

    public String getProductId() {
        return json.optString("productId");
    }

    public String getProductName() {
        return json.optString("productName");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public int getPurchaseState() {
        return json.optInt("purchaseState", -1);
    }

    public int getPurchaseType() {
        return json.optInt("purchaseType", 0);
    }
}
