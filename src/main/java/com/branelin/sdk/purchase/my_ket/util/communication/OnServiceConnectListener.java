/*
 * Callback reporting whether a service connection succeeded or could not be made.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

public interface OnServiceConnectListener {
    void connected();
    void couldNotConnect();
}
