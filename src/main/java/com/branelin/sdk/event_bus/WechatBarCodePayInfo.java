/*
 * Event payload that opens the WeChat QR-code pay page: the item's name and formatted price, the
 * code URL to draw as a QR code, the payment and item ids, the pay method, and how long the code is
 * valid (code_expire, in seconds, counted from when the payload is made). The listener hears
 * "success", "failed" (the code expired) or "back" when the page closes.
 */
package com.branelin.sdk.event_bus;

import android.app.Activity;

import com.valderia.core.event_bus.SDKEventBusActivity;
import com.valderia.core.listener.SDKUIDismissListener;

public class WechatBarCodePayInfo extends SDKEventBusActivity {
    private final String productName;
    private final String barCodeUrl;
    private final String formattedPrice;
    private final String paymentId;
    private final String itemId;
    private final long expireTime;
    private final String paymentMethod;

    public WechatBarCodePayInfo(Activity activity, String productName, String barCodeUrl, String formattedPrice, String paymentId,
                                String itemId, long codeExpireSeconds, String paymentMethod, SDKUIDismissListener listener) {
        super(activity, listener);
        this.productName = productName;
        this.barCodeUrl = barCodeUrl;
        this.formattedPrice = formattedPrice;
        this.paymentId = paymentId;
        this.itemId = itemId;
        this.expireTime = System.currentTimeMillis() + codeExpireSeconds * 1000;
        this.paymentMethod = paymentMethod;
    }

    public String getProductName() {
        return productName;
    }

    public String getBarCodeUrl() {
        return barCodeUrl;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * When the code stops being valid, in milliseconds since the epoch.
     */
    public long getExpireTime() {
        return expireTime;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public SDKUIDismissListener getListener() {
        return getDismissListener();
    }
}
