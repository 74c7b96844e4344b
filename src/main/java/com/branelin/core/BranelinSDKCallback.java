/*
 * Result callback of the SDK's public asynchronous calls (init, login, link, invites, share ...):
 * exactly one of success, with the call's result, or failure, with the error that ended it.
 */
package com.branelin.core;

import com.IPublic;
import com.branelin.core.info.BranelinSDKError;

public interface BranelinSDKCallback<T> extends IPublic {
    void success(T result);

    void failure(BranelinSDKError error);
}
