/*
 * Plain result listener of the SDK's channel helpers (JF, LD, QooApp, Nutaku, real name, user
 * region): a success with a text result, or a failure with a core error.
 */
package com.branelin.sdk.listener;

import com.IPublic;
import com.valderia.core.config.info.BranelinCoreError;

public interface OnCommonListener extends IPublic {
    void onSuccess(String result);

    void onFailed(BranelinCoreError error);
}
