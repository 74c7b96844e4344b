/*
 * Stand-in for the Weibo SDK's WeiboMultiMessage: one post made of text, an image and an optional
 * super topic. Only holds what it is given.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public SuperGroupObject superGroupObject;

    @Override
    public String toString() {
        return "WeiboMultiMessage{" + textObject + ", " + imageObject
                + (superGroupObject == null ? "" : ", " + superGroupObject) + "}";
    }
}
