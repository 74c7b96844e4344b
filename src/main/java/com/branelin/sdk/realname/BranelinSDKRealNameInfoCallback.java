/*
 * Result callback of BranelinSDKRealNameManager.queryRealnameInfo and realnameAuthentication.
 * onSuccess carries every answer the server gave, including the refusals (not authenticated, ID
 * illegal, verify failed, ...), as a BranelinSDKRealNameInfo status; onFail means the request itself
 * failed (no SDK init, bad parameters, network or reply errors).
 */
package com.branelin.sdk.realname;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKRealNameInfoCallback extends IPublic {
    void onSuccess(BranelinSDKRealNameInfo info);

    void onFail(BranelinSDKError error);
}
