/*
 * Stand-in for the TapTap SDK's TapTapCallback: the outcome of a TapTap call, success with its
 * result, failure, or cancel.
 */
package com.taptap.sdk.kit.internal.callback;

import com.taptap.sdk.kit.internal.exception.TapTapException;

public interface TapTapCallback<T> {
    void onSuccess(T result);

    void onFail(TapTapException exception);

    void onCancel();
}
