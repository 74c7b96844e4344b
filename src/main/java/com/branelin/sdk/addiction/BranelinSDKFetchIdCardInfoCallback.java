/*
 * Result callback of BranelinSDKAddictionPreventionManager.fetchIdCardInfo: the identity the account
 * was verified with, or an error (for example when the account has not been verified yet).
 */
package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKFetchIdCardInfoCallback extends IPublic {
    void onSuccess(BranelinSDKIdCardInfo info);

    void onFail(BranelinSDKError error);
}
