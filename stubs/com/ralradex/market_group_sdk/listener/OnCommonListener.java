/*
 * Stand-in for the market group SDK: the answer of one of its calls (a JSON string, or an error).
 */
package com.ralradex.market_group_sdk.listener;

import com.ralradex.market_group_sdk.bean.SDKErrorInfo;

public interface OnCommonListener {
    void onSuccess(String result);

    void onFailed(SDKErrorInfo sdkErrorInfo);
}
