/*
 * Stand-in for the Nutaku SDK's NutakuPayment: an item purchase. openTransactionUrlInBrowser stands
 * for the user leaving the payment page without paying: every NutakuPaymentEvents listener hears
 * onCancelPayment for this payment's id.
 */
package com.nutaku.sdk.gi.model;

import android.content.Context;

import com.nutaku.sdk.NutakuPaymentEvents;

/**
 * canBeCompletedWithoutBrowser is fixed false; openTransactionUrlInBrowser ignores context and
 * listener, only reporting a cancel for paymentId, null unless the payment came from created.
 */
public class NutakuPayment {
    public interface OnOpenUrlListener {
        void onOpenUrl(String url);
    }

    private String paymentId;
    private String skuId;
    private String name;
    private int price;
    private String imageUrl;
    private String description;
    private String message;
    private OnOpenUrlListener openUrlListener;

    public void setPaymentCreationData(String skuId, String name, int price, String imageUrl, String description, String message) {
        this.skuId = skuId;
        this.name = name;
        this.price = price;
        this.imageUrl = imageUrl;
        this.description = description;
        this.message = message;
    }

    public void setOpenUrlListener(OnOpenUrlListener listener) {
        this.openUrlListener = listener;
    }

    public boolean canBeCompletedWithoutBrowser() {
        return false;
    }

    public void openTransactionUrlInBrowser(Context context) {
        NutakuPaymentEvents.cancelled(paymentId);
    }

    public static NutakuPayment created(NutakuPayment request, String paymentId) {
        NutakuPayment payment = new NutakuPayment();
        payment.setPaymentCreationData(request.skuId, request.name, request.price, request.imageUrl, request.description, request.message);
        payment.paymentId = paymentId;
        return payment;
    }
}
