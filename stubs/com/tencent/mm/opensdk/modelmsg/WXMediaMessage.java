/*
 * Stand-in for the WeChat open SDK's WXMediaMessage: the shared card's title, thumbnail bytes and
 * media object (an image or a mini program, both IMediaObject). Only holds what it is given.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public interface IMediaObject {
    }

    @Override
    public String toString() {
        return "WXMediaMessage{title='" + title + "', thumbData=" + (thumbData == null ? 0 : thumbData.length)
                + " bytes, mediaObject=" + mediaObject + "}";
    }
}
