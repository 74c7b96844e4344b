/*
 * Describes a purchasable item or an ordered item, filled from one of two JSON shapes. Both
 * parsing constructors use strict getters, so any missing key throws and no object is produced.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

/**
 * 支付商品详情的类
 */

public class BranelinSDKPaymentItemDetails implements IPublic {
    private String itemID;
    private String displayName;
    private long price;
    private String currency;
    private String formattedPrice;
    private String type;

    private String paymentMethod;

    private double usd;
    /**
     * Stays 1 unless the order-record constructor reads a quantity.
     */
    private int quantity = 1;
    /**
     * Package-private, and stays 0 unless it is read from an order record.
     */
    long orderId;

    /**
     * The empty constructor leaves every field at its default: nulls, zeros and a quantity of 1.
     */
    public BranelinSDKPaymentItemDetails() {
    }

    /**
     * Catalog shape, where id, name, price, currency, formatted_price, type and usd are all
     * required. Quantity keeps its default of 1, orderId stays 0 and paymentMethod stays null.
     */
    public BranelinSDKPaymentItemDetails(JSONObject jsonObject) throws Exception {

        this.itemID = jsonObject.getString("id");
        this.displayName = jsonObject.getString("name");
        this.price = jsonObject.getLong("price");
        this.currency = jsonObject.getString("currency");
        this.formattedPrice = jsonObject.getString("formatted_price");
        this.type = jsonObject.getString("type");
        this.usd = jsonObject.getDouble("usd");
    }

    /**
     * Order-record shape with different keys: itemId, content for the name, and contentType, an
     * integer turned into text, so 2 becomes "2". formattedPrice stays null here.
     */
    public BranelinSDKPaymentItemDetails(JSONObject jsonObject, boolean fromOrder) throws Exception {

        this.itemID = jsonObject.getString("itemId");
        this.type = String.valueOf(jsonObject.getInt("contentType"));
        this.displayName = jsonObject.getString("content");
        this.price = jsonObject.getLong("price");
        this.currency = jsonObject.getString("currency");
        this.usd = jsonObject.getDouble("usd");
        this.quantity = jsonObject.getInt("quantity");
        this.orderId = jsonObject.getLong("orderId");
        this.paymentMethod = jsonObject.getString("paymentMethod");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getType() {
        return type;
    }

    public double getUsd() {
        return usd;
    }

    public int getQuantity() {
        return quantity;
    }

    public long getOrderId() {
        return orderId;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public String toString() {
        // paymentMethod is not included in this text.
        return "BranelinSDKPaymentItemDetails{" +
                "itemID='" + itemID + '\'' +
                ", displayName='" + displayName + '\'' +
                ", price=" + price +
                ", currency='" + currency + '\'' +
                ", formattedPrice='" + formattedPrice + '\'' +
                ", type='" + type + '\'' +
                ", usd=" + usd +
                ", quantity=" + quantity +
                ", orderId=" + orderId +
                '}';
    }
}
