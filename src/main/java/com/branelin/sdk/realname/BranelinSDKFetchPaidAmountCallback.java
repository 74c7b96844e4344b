/*
 * Result callback of fetchPaidAmount (BranelinSDKRealNameManager and
 * BranelinSDKAddictionPreventionManager): the amount the server reports with the paying status of
 * the player (normal, or one of the minors' limits), or the error of the request.
 */
package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKFetchPaidAmountCallback extends IPublic {
    void onSuccess(BranelinSDKRealnamePaidAmountInfo info);

    void onFail(BranelinSDKError error);
}
