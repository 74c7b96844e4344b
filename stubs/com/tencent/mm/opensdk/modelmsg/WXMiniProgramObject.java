/*
 * Stand-in for the WeChat open SDK's WXMiniProgramObject: a shared mini-program card (fallback web
 * page, program type, original id, page path with its query). Only holds what it is given.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public static final int MINIPROGRAM_TYPE_RELEASE = 0;

    public String webpageUrl;
    public int miniprogramType;
    public String userName;
    public String path;

    @Override
    public String toString() {
        return "WXMiniProgramObject{webpageUrl='" + webpageUrl + "', miniprogramType=" + miniprogramType
                + ", userName='" + userName + "', path='" + path + "'}";
    }
}
