/*
 * Keeps one shared factory, and every create call builds a new ImageLoaderImpl for the given
 * context.
 */
package com.valderia.core.utils.img;

import android.content.Context;

import com.valderia.core.func.base.ImageLoaderImpl;

/**
 * Desc  ${图片加载类工厂}
 */
public class ImageDownloaderFactory {

    private ImageDownloaderFactory(){

    }

    public static ImageDownloaderFactory getInstance(){
        return ImageDownloaderFactory.Holder.instance;
    }

    /**
     * The JVM initialises Holder once, on the first getInstance call, so the instance is created
     * lazily.
     */
    private static class Holder {
        static ImageDownloaderFactory instance = new ImageDownloaderFactory();
    }

    public ImageDownloader create(Context mContext) {
        ImageLoaderImpl imageDownloader = new ImageLoaderImpl(mContext);

        return imageDownloader;
    }

}
