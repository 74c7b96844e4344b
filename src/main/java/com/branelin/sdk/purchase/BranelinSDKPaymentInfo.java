/*
 * Carries the order data a game supplies for a purchase: item, developer order ID, character and
 * server details, extra data, level and product ID. Price and currency go to the
 * BranelinSDKSotreInfo superclass as strings, with the region left null. The shorter constructors
 * chain into the full one with defaults. The SDK order ID is only ever filled through its setter,
 * and hasCharacterInfo tells whether any role details were given.
 */
package com.branelin.sdk.purchase;

import com.IPublic;
import com.valderia.core.utils.text.StringUtil;

/**
 * 支付信息类
 */
public class BranelinSDKPaymentInfo extends BranelinSDKSotreInfo implements IPublic {

    /**
     * 商品ID
     */
    private String itemID;
    /**
     * 开发者生成的订单号
     */
    private String cpOrderID;
    /**
     * 游戏里角色昵称
     */
    private String characterName;
    /**
     * 游戏里角色ID
     */
    private String characterID;
    /**
     * 游戏服务器ID
     */
    private String serverID;
    /**
     * 游戏服务器名称
     */
    private String serverName;

    /**
     * SDK订单ID
     */
    private String sdkOrderID;

    /**
     * 开发者设置的extraData
     */
    private String cpExtraData;

    /**
     * Empty string when the object is built by either shorter constructor, and no setter changes
     * it.
     */
    private String productId;

    /**
     * 用户角色的等级
     */
    private int level;

    /**
     * The full constructor, which the others delegate to.
     */
    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID,
                                  String serverName, String extraData, int level, String productId) {
        // The price becomes its decimal text, so 199 becomes "199", and region is passed as null.
        super(String.valueOf(price), currency, null);
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.characterName = characterName;
        this.characterID = characterID;
        this.serverID = serverID;
        this.serverName = serverName;
        this.cpExtraData = extraData;
        this.level = level;
        this.productId = productId;
    }

    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID,
                                  String serverName, String extraData, int level) {
        // Same as the full form, with an empty product ID.
        this(itemID, cpOrderID, price, currency, characterName, characterID, serverID,
                serverName, extraData, level, "");
    }

    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterName, String characterID, String serverID,
                                  String serverName, int level) {
        // Leaves extra data null and the product ID empty.
        this(itemID, cpOrderID, price, currency, characterName, characterID, serverID,
                serverName, null, level, "");
    }

    /**
     * Unlike the character and server getters, this returns null when no extra data was given.
     */
    public String getCpExtraData() {
        return cpExtraData;
    }

    /**
     * 获取商品ID
     */
    public String getItemID() {
        return itemID;
    }

    /**
     * 设置商品ID
     *
     * @param itemID 商品ID
     */
    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    /**
     * 获取开发者生成的订单号
     */
    public String getCpOrderID() {
        return cpOrderID;
    }

    /**
     * 设置开发者生成的订单号
     *
     * @param cpOrderID 开发者生成的订单号
     */
    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    /**
     * 获取游戏里角色昵称
     */
    public String getCharacterName() {
        // Null is read back as an empty string here and in the three getters below, while toString
        // still prints the raw null.
        return characterName == null ? "" : characterName;
    }

    /**
     * 设置游戏里角色昵称
     */
    public void setCharacterName(String characterName) {
        this.characterName = characterName;
    }

    /**
     * 获取游戏里角色ID
     */
    public String getCharacterID() {
        return characterID == null ? "" : characterID;
    }

    /**
     * 设置游戏里的角色ID
     */
    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    /**
     * 获取游戏服务器ID
     */
    public String getServerID() {
        return serverID == null ? "" : serverID;
    }

    /**
     * 设置游戏服务器ID
     */
    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * 获取游戏服务器名称
     */
    public String getServerName() {
        return serverName == null ? "" : serverName;
    }

    /**
     * 设置游戏服务器名称
     */
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    /**
     * 获取SDK订单ID
     */
    public String getSdkOrderID() {
        // Null until setSdkOrderID is called, since no constructor sets it.
        return sdkOrderID;
    }

    /**
     * 设置SDK订单ID
     */
    public void setSdkOrderID(String sdkOrderID) {
        this.sdkOrderID = sdkOrderID;
    }

    /**
     * 设置开发者的extraData
     */
    public void setCpExtraData(String extraData) {
        this.cpExtraData = extraData;
    }

    /**
     * 获取用户等级
     */
    public int getLevel() {
        return level;
    }

    /**
     * 获取商品Product Id
     */
    public String getProductId() {
        // Empty unless the full constructor received a value, and null if null was passed there.
        return productId;
    }

    /**
     * 设置游戏内用户角色等级
     */
    public void setLevel(int level) {
        // Changes the level that hasCharacterInfo checks.
        this.level = level;
    }

    /**
     * True when any role field is non-blank or level is non-zero. With only level 5 set the result
     * is true. With every string null or blank and level 0 it is false. StringUtil.isBlank judges
     * blankness on the raw fields.
     */
    public boolean hasCharacterInfo() {
        return !StringUtil.isBlank(characterID) || !StringUtil.isBlank(characterName)
                || level != 0 || !StringUtil.isBlank(serverID) || !StringUtil.isBlank(serverName);
    }

    @Override
    public String toString() {
        // Prints the raw fields, including the inherited price, currency and region, and leaves
        // out productId.
        return "BranelinSDKPaymentInfo{" +
                "itemID='" + itemID + '\'' +
                ", cpOrderID='" + cpOrderID + '\'' +
                ", characterName='" + characterName + '\'' +
                ", characterID='" + characterID + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", sdkOrderID='" + sdkOrderID + '\'' +
                ", cpExtraData='" + cpExtraData + '\'' +
                ", level=" + level +
                ", price='" + price + '\'' +
                ", currency='" + currency + '\'' +
                ", region='" + region + '\'' +
                '}';
    }
}
