/*
 * Stand-in for the vivo union SDK: the answer of a payment (vivo's order number, paid or not, a
 * message).
 */
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(String transNo, boolean isSuccess, String msg);
}
