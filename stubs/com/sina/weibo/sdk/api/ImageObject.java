/*
 * Stand-in for the Weibo SDK's ImageObject: the image of a Weibo post, as a file path (or content
 * URI) or as a Bitmap. Only holds what it is given.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
    public String imagePath;
    public Bitmap imageData;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setImageData(Bitmap bitmap) {
        this.imageData = bitmap;
    }

    @Override
    public String toString() {
        return "ImageObject{imagePath='" + imagePath + "', bitmap="
                + (imageData == null ? "none" : imageData.getWidth() + "x" + imageData.getHeight()) + "}";
    }
}
