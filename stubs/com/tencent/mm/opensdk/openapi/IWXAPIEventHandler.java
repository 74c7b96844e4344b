/*
 * Stand-in for the WeChat open SDK's IWXAPIEventHandler: what the app's wxapi entry activity
 * implements to receive WeChat's requests and answers from handleIntent.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
