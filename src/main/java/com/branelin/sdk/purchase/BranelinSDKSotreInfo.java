/*
 * Price, currency and region of a store purchase, kept as text. BranelinSDKPaymentInfo extends it
 * and fills price and currency from the game's call; the purchase flow later overwrites both from
 * the catalog and sets the region from the device locale when the game left it blank.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

public class BranelinSDKSotreInfo implements IPublic {
    /**
     * Price as decimal text in the currency's smallest unit, e.g. "499".
     */
    protected String price;
    protected String currency;
    protected String region;

    public BranelinSDKSotreInfo(String price, String currency, String region) {
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
