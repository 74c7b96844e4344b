/*
 * Stand-in for the market group SDK: a product to pay for (id, name, description, type 1
 * consumable / 2 other, developer payload).
 */
package com.ralradex.market_group_sdk.bean;

/**
 * Only holds values; productDes has no getter here, so the description set is never read back.
 */
public class PayInfo {
    private String productId;
    private String productName;
    private String productDes;
    private int productType;
    private String developerPayLoad;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductDes(String productDes) {
        this.productDes = productDes;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public int getProductType() {
        return productType;
    }

    public void setDeveloperPayLoad(String developerPayLoad) {
        this.developerPayLoad = developerPayLoad;
    }

    public String getDeveloperPayLoad() {
        return developerPayLoad;
    }
}
