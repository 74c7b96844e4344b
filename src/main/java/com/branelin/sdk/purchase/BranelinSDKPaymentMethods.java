/*
 * One payment method the server offers for an order: its type (MOCK_PAY, EPOINT_PAY,
 * GOOGLE_PLAY_STORE ...), the name, description and icon the method list shows, the price and
 * currency to charge, the payload and store item ID handed to the channel, whether a web page
 * opens inside the app ("1") or in the browser, the rebate texts, and for e-point the point price,
 * balance and recharge link. Parsed from one element of the payment-methods reply; it is
 * Parcelable because the method list travels to the list screen inside an Intent.
 */
package com.branelin.sdk.purchase;

import android.os.Parcel;
import android.os.Parcelable;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPaymentMethods implements Parcelable, IPublic {
    private String type;
    private String displayName;
    private String description;
    private String icon;
    private long price;
    private String currency;
    private String payload;
    private String storeItemId;
    private String webViewMode;
    private String rebate_percent;
    private String rebate_details;
    /**
     * Not part of a method's own JSON: BranelinSDKPaymentConfig copies the reply's shared rebate
     * text onto every method.
     */
    private String rebate_explanation;
    private int epointPrice;
    private int epointBalance;
    private String epointRechargeLink;

    /**
     * type is required; every other key falls back to an empty string or 0.
     */
    public BranelinSDKPaymentMethods(JSONObject jsonObject) throws Exception {
        this.type = jsonObject.getString("type");
        this.displayName = jsonObject.optString("name");
        this.description = jsonObject.optString("description");
        this.icon = jsonObject.optString("icon");
        this.price = jsonObject.optLong("price");
        this.currency = jsonObject.optString("currency");
        this.payload = jsonObject.optString("payload");
        this.storeItemId = jsonObject.optString("storeItemId");
        this.webViewMode = jsonObject.optString("webViewMode");
        this.rebate_percent = jsonObject.optString("rebate_percent");
        this.rebate_details = jsonObject.optString("rebate_details");
        this.epointPrice = jsonObject.optInt("epointPrice");
        this.epointBalance = jsonObject.optInt("epointBalance");
        this.epointRechargeLink = jsonObject.optString("epointRechargeLink");
    }

    public String getType() {
        return type;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPayload() {
        return payload;
    }

    /**
     * The channel's own product ID; when set it replaces the catalog item ID for the payment.
     */
    public String getStoreItemId() {
        return storeItemId;
    }

    public String getWebViewMode() {
        return webViewMode;
    }

    public String getRebate_percent() {
        return rebate_percent;
    }

    public String getRebate_details() {
        return rebate_details;
    }

    public String getRebate_explanation() {
        return rebate_explanation;
    }

    public void setRebate_explanation(String rebate_explanation) {
        this.rebate_explanation = rebate_explanation;
    }

    public int getEpointPrice() {
        return epointPrice;
    }

    public int getEpointBalance() {
        return epointBalance;
    }

    public String getEpointRechargeLink() {
        return epointRechargeLink;
    }

    @Override
    public String toString() {
        return "BranelinSDKPaymentMethods{" +
                "type='" + type + '\'' +
                ", displayName='" + displayName + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", storeItemId='" + storeItemId + '\'' +
                ", webViewMode='" + webViewMode + '\'' +
                '}';
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected BranelinSDKPaymentMethods(Parcel in) {
        type = in.readString();
        displayName = in.readString();
        description = in.readString();
        icon = in.readString();
        price = in.readLong();
        currency = in.readString();
        payload = in.readString();
        storeItemId = in.readString();
        webViewMode = in.readString();
        rebate_percent = in.readString();
        rebate_details = in.readString();
        rebate_explanation = in.readString();
        epointPrice = in.readInt();
        epointBalance = in.readInt();
        epointRechargeLink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeLong(price);
        dest.writeString(currency);
        dest.writeString(payload);
        dest.writeString(storeItemId);
        dest.writeString(webViewMode);
        dest.writeString(rebate_percent);
        dest.writeString(rebate_details);
        dest.writeString(rebate_explanation);
        dest.writeInt(epointPrice);
        dest.writeInt(epointBalance);
        dest.writeString(epointRechargeLink);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BranelinSDKPaymentMethods> CREATOR = new Creator<BranelinSDKPaymentMethods>() {
        @Override
        public BranelinSDKPaymentMethods createFromParcel(Parcel in) {
            return new BranelinSDKPaymentMethods(in);
        }

        @Override
        public BranelinSDKPaymentMethods[] newArray(int size) {
            return new BranelinSDKPaymentMethods[size];
        }
    };
}
