/*
 * Result callback of BranelinSDKRealNameManager.heartBeatOnceImmediately: the heartbeat the server
 * answered (online times and the anti-addiction status), or the error of the request.
 */
package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameHeartBeatCallback extends IPublic {
    void onSuccess(BranelinSDKRealnameHeartBeat heartBeat);

    void onFail(BranelinSDKError error);
}
