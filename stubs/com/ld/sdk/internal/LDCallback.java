/*
 * Stand-in for the LD (LeiDian) SDK: a result, or the error (null on success).
 */
package com.ld.sdk.internal;

public interface LDCallback<T> {
    void done(T result, LDException e);
}
