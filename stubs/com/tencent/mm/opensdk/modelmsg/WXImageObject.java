/*
 * Stand-in for the WeChat open SDK's WXImageObject: a shared image, given as bytes or as a file
 * path (or content URI). Only holds what it is given.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;

    public WXImageObject() {
    }

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public String toString() {
        return "WXImageObject{imagePath='" + imagePath + "', imageData="
                + (imageData == null ? 0 : imageData.length) + " bytes}";
    }
}
