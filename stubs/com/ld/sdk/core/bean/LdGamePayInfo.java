/*
 * Stand-in for the LD (LeiDian) SDK: what its charge page charges for.
 */
package com.ld.sdk.core.bean;

public class LdGamePayInfo {
    public String tradeName;
    public String cpOrderId;
    public String productId;
    public String currencyType;
    public long commodityPrice;
    public String transparentParams;
    public String cpUserId;
}
