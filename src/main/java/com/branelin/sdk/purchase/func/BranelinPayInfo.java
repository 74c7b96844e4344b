/*
 * Holds one payment's item id, SDK order id, payload, price, currency, region, web view mode and
 * pay type as strings, and can be written to and rebuilt from an Android Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so adding a field
 * means adding it to both at the same position.
 */
package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

public class BranelinPayInfo implements Parcelable {

    public static final String PAY_INFO_KEY = "payInfo";

    /**
     * Every value, price included, is kept as unvalidated text, and any of them may be null
     * because Parcel string reads and writes accept null.
     */
    private String itemId,sdkOrderId,payLoad,price,currency,region,webViewMode,payType;

    /**
     * All eight values are positional strings of the same type, so swapped arguments compile
     * without error.
     */
    public BranelinPayInfo(String itemId, String sdkOrderId, String payLoad, String price, String currency, String region, String webViewMode, String payType) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.payLoad = payLoad;
        this.price = price;
        this.currency = currency;
        this.region = region;
        this.webViewMode = webViewMode;
        this.payType = payType;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public void setSdkOrderId(String sdkOrderId) {
        this.sdkOrderId = sdkOrderId;
    }

    public String getPayLoad() {
        return payLoad;
    }

    public void setPayLoad(String payLoad) {
        this.payLoad = payLoad;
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

    public void setWebViewMode(String webViewMode) {
        this.webViewMode = webViewMode;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPayType() {
        return payType;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * The payload and order id appear in full in this output.
     */
    @Override
    public String toString() {
        return "BranelinPayInfo{" +
                "itemId='" + itemId + '\'' +
                ", sdkOrderId='" + sdkOrderId + '\'' +
                ", payLoad='" + payLoad + '\'' +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                ", webViewMode='" + webViewMode + '\'' +
                ", payType='" + payType + '\'' +
                '}';
    }

    /**
     * The read order must mirror writeToParcel exactly; a mismatch silently assigns values to the
     * wrong fields.
     */
    protected BranelinPayInfo(Parcel in) {
        itemId = in.readString();
        sdkOrderId = in.readString();
        payLoad = in.readString();
        price = in.readString();
        currency = in.readString();
        region = in.readString();
        webViewMode = in.readString();
        payType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(payLoad);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(region);
        dest.writeString(webViewMode);
        dest.writeString(payType);
    }

    /**
     * Returns 0 because only strings are written and no file descriptors are involved.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcelable framework uses CREATOR to rebuild instances through the Parcel constructor
     * and to allocate typed arrays.
     */
    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };
}
