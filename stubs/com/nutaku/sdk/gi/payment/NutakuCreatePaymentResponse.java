/*
 * Stand-in for the Nutaku SDK's NutakuCreatePaymentResponse: whether the payment was created, and
 * the created payment.
 */
package com.nutaku.sdk.gi.payment;

import com.nutaku.sdk.gi.model.NutakuPayment;

public class NutakuCreatePaymentResponse {
    private final NutakuPayment payment;

    public NutakuCreatePaymentResponse(NutakuPayment payment) {
        this.payment = payment;
    }

    public boolean isSuccess() {
        return payment != null;
    }

    public NutakuPayment getPayment() {
        return payment;
    }
}
