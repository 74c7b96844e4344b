/*
 * The server's parameters for one payment of an order, fetched by CmdPurchaseGetPaymentParams
 * right before a channel starts paying. Every channel reads the payment ID that its receipt is
 * later validated under, plus its own fields: the page URL for web and H5 pay, the developer
 * payload and store product for the app stores, the prepay fields of WeChat (appid, partnerid,
 * prepay_id, noncestr, package, timestamp, sign) or its QR code URL and expiry, the order string
 * of Alipay, and a free-form params object for store SDKs that take a JSON of their own. Built from
 * the reply's data object; a text key that is absent reads as null, as the channels test for null.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import org.json.JSONObject;

public class BranelinSDKPaymentParams implements IPublic {
    private final String paymentId;
    private final String payUrl;
    private final String developerPayload;
    private final String type;
    private final String sku;
    private final String store_item_id;
    private final JSONObject params;

    // WeChat app pay
    private final String appid;
    private final String partnerid;
    private final String prepay_id;
    private final String noncestr;
    private final String packAge;
    private final String timestamp;
    private final String sign;
    // WeChat QR code pay
    private final String code_url;
    /**
     * Time in milliseconds at which the QR code stops being valid.
     */
    private final long code_expire;

    // H5 pay
    private final String mweb_url;
    private final String form;
    private final String referer_domain;

    // Alipay
    private final String orderInfo;

    public BranelinSDKPaymentParams(JSONObject jsonObject) {
        this.paymentId = text(jsonObject, "paymentId");
        this.payUrl = text(jsonObject, "payUrl");
        this.developerPayload = text(jsonObject, "developerPayload");
        this.type = text(jsonObject, "type");
        this.sku = text(jsonObject, "sku");
        this.store_item_id = text(jsonObject, "store_item_id");
        // Store SDKs read this object directly, so a missing one is an empty object.
        JSONObject p = jsonObject.optJSONObject("params");
        this.params = p != null ? p : new JSONObject();
        this.appid = text(jsonObject, "appid");
        this.partnerid = text(jsonObject, "partnerid");
        this.prepay_id = text(jsonObject, "prepay_id");
        this.noncestr = text(jsonObject, "noncestr");
        this.packAge = text(jsonObject, "package");
        this.timestamp = text(jsonObject, "timestamp");
        this.sign = text(jsonObject, "sign");
        this.code_url = text(jsonObject, "code_url");
        this.code_expire = jsonObject.optLong("code_expire");
        this.mweb_url = text(jsonObject, "mweb_url");
        this.form = text(jsonObject, "form");
        this.referer_domain = text(jsonObject, "referer_domain");
        this.orderInfo = text(jsonObject, "orderInfo");
    }

    private static String text(JSONObject jsonObject, String key) {
        return jsonObject.isNull(key) ? null : jsonObject.optString(key);
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getStore_item_id() {
        return store_item_id;
    }

    public JSONObject getParams() {
        return params;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getPackAge() {
        return packAge;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }

    public String getCode_url() {
        return code_url;
    }

    public long getCode_expire() {
        return code_expire;
    }

    public String getMweb_url() {
        return mweb_url;
    }

    public String getForm() {
        return form;
    }

    public String getReferer_domain() {
        return referer_domain;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    @Override
    public String toString() {
        return "BranelinSDKPaymentParams{" +
                "paymentId='" + paymentId + '\'' +
                ", payUrl='" + payUrl + '\'' +
                ", type='" + type + '\'' +
                ", sku='" + sku + '\'' +
                ", store_item_id='" + store_item_id + '\'' +
                ", code_url='" + code_url + '\'' +
                ", mweb_url='" + mweb_url + '\'' +
                ", params=" + params +
                '}';
    }
}
