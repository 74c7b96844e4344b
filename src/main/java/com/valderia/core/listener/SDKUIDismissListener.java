/*
 * Called when an SDK screen closes, with a short text saying how it closed.
 */
package com.valderia.core.listener;

import com.IPublic;

public interface SDKUIDismissListener extends IPublic {
    void onDismiss(String msg);
}
