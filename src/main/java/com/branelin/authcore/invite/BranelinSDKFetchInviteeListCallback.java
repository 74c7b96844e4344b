/*
 * Answer of BranelinSDKInviteCodeManager.fetchInviteeList: the ids of the players who entered the
 * current player's invite code, or the error that ended the call.
 */
package com.branelin.authcore.invite;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

import java.util.List;

public interface BranelinSDKFetchInviteeListCallback extends IPublic {
    void onSuccess(List<String> inviteeList);

    void onFail(BranelinSDKError error);
}
