/*
 * Stand-in for the WeChat open SDK's BaseReq: a request the app sends to WeChat, with the
 * transaction id the app tags it with.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
