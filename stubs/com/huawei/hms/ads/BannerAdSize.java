/*
 * Stand-in for Huawei's banner sizes: width and height in dp.
 */
package com.huawei.hms.ads;

/**
 * Only width and height are stored, and this stub has no getters for them, unlike the HMS class,
 * which has getWidth and getHeight.
 */
public class BannerAdSize {
    public static final BannerAdSize BANNER_SIZE_320_50 = new BannerAdSize(320, 50);
    public static final BannerAdSize BANNER_SIZE_728_90 = new BannerAdSize(728, 90);
    public static final BannerAdSize BANNER_SIZE_300_250 = new BannerAdSize(300, 250);

    private final int width;
    private final int height;

    public BannerAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
