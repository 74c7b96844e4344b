/*
 * Result callback of BranelinSDKAddictionPreventionManager.verifyIdCard: onSuccess when the server
 * accepted the name and ID number (no data), onFail with the server's refusal or the request error.
 */
package com.branelin.sdk.addiction;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKVerifyIdCardCallback extends IPublic {
    void onSuccess();

    void onFail(BranelinSDKError error);
}
