/*
 * Result callback of the core's asynchronous calls: success with the result, or failure with a
 * BranelinCoreError.
 */
package com.valderia.core.config.info;

import com.IPublic;

public interface BranelinCoreCallback<T> extends IPublic {
    void success(T t);

    void failure(BranelinCoreError error);
}
