/*
 * Single-method callback signalling that a broadcast connection has been established.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

public interface OnBroadCastConnectListener {
    void connected();
}
