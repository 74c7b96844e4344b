/*
 * Stand-in for the WeChat open SDK's SendMessageToWX: the share request an app sends through
 * IWXAPI.sendReq, a WXMediaMessage and the scene (a chat session or the timeline). The stand-in
 * WeChat keeps every request it gets in WXAPIFactory.sentRequests; toString shows what was shared.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public String toString() {
            return "SendMessageToWX.Req{scene=" + (scene == WXSceneTimeline ? "timeline" : "session")
                    + ", transaction=" + transaction + ", message=" + message + "}";
        }
    }
}
