/*
 * Answer of BranelinSDKInviteCodeManager.createInviteCode: the new invite code, or the error that ended the call.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCreateInviteCodeCallback extends IPublic {
    void onSuccess(String code);

    void onFail(BranelinSDKError error);
}
