/*
 * Stand-in for TapTap's update module: the callback of its update page.
 */
package com.taptap.sdk.update;

public interface TapTapUpdateCallback {
    void onCancel();
}
