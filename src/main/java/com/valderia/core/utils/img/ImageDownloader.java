/*
 * Downloads images into a local cache and answers which images are there. download fetches the
 * beans not cached yet in the background and then calls the listener (which may be null);
 * checkImageCacheValidity drops cached files that are no longer wanted; getImageCache gives the
 * cached file's path or null; getImageCacheSet lists the beans whose files are cached.
 */
package com.valderia.core.utils.img;

import java.util.List;
import java.util.Set;

public interface ImageDownloader {

    interface DownloadListener {
        void onFinish();
    }

    void download(List<ImageDownloadBean> beans, DownloadListener listener);

    void checkImageCacheValidity(List<ImageDownloadBean> beans);

    String getImageCache(ImageDownloadBean bean);

    Set<ImageDownloadBean> getImageCacheSet();
}
