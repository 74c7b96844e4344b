/*
 * Callback contract for a billing-support check: an int result, or an IabResult when a remote
 * exception happens.
 */
package com.branelin.sdk.purchase.my_ket.util.communication;

import com.branelin.sdk.purchase.my_ket.util.IabResult;

public interface BillingSupportCommunication {
    void onBillingSupportResult(int result);
    void remoteExceptionHappened(IabResult result);
}
