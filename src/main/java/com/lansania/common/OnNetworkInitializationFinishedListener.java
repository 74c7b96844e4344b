/*
 * Told by a network adapter (a BaseAdapterConfiguration) when its network SDK has started, with
 * ADAPTER_INITIALIZATION_SUCCESS or the code of what went wrong.
 */
package com.lansania.common;

import com.lansania.mobileads.LansaNiaErrorCode;

public interface OnNetworkInitializationFinishedListener {
    void onNetworkInitializationFinished(Class<? extends BaseAdapterConfiguration> clazz, LansaNiaErrorCode errorCode);
}
