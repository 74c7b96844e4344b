/*
 * Result of a payment made inside a third-party channel SDK (JF, LD, QooApp), as the channel
 * managers in com.branelin.sdk.service report it: onPaySuccess with the channel's result text
 * (JSON), onPayFailed with the channel's error, onCancel when the user left the channel's pay UI.
 */
package com.branelin.sdk.listener;

import com.IPublic;
import com.valderia.core.config.info.BranelinCoreError;

public interface OnThirdPayListener extends IPublic {
    void onPaySuccess(String result);

    void onPayFailed(BranelinCoreError error);

    void onCancel();
}
