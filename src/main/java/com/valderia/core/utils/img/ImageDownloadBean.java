/*
 * One image to keep in the download cache: the cache key (the file name it is stored under) and
 * the URL it comes from. Two beans are equal when key and URL are equal.
 */
package com.valderia.core.utils.img;

import java.util.Objects;

public class ImageDownloadBean {
    private final String key;
    private final String url;

    public ImageDownloadBean(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImageDownloadBean)) {
            return false;
        }
        ImageDownloadBean that = (ImageDownloadBean) o;
        return Objects.equals(key, that.key) && Objects.equals(url, that.url);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, url);
    }

    @Override
    public String toString() {
        return "ImageDownloadBean{key='" + key + "', url='" + url + "'}";
    }
}
