/*
 * Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request, with its error code
 * (0 success, -2 cancelled by the user, -4 denied) and message.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
