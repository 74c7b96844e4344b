/*
 * What a game shares to Weibo, Xiaohongshu, Facebook, Instagram or Line: the entrance (the share
 * point in the game, matched against the entrance configuration), a title and text (filled from
 * the configuration when left blank), the images as local file paths or URLs, an optional video
 * URL (Xiaohongshu), an image as a Bitmap or as Base64 data (thumbData, Weibo), and for Weibo
 * whether it goes to the super topic (superShare).
 */
package com.branelin.sdk.social.share;

import android.graphics.Bitmap;

import com.IPublic;

import java.util.List;

public class ShareMessageObject implements IPublic {
    private String entrance;
    private String title;
    private String text;
    private List<String> imageUrlList;
    private String videoUrl;
    private Bitmap bitmap;
    private String thumbData;
    private boolean superShare;

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getThumbData() {
        return thumbData;
    }

    public void setThumbData(String thumbData) {
        this.thumbData = thumbData;
    }

    public boolean isSuperShare() {
        return superShare;
    }

    public void setSuperShare(boolean superShare) {
        this.superShare = superShare;
    }

    @Override
    public String toString() {
        return "ShareMessageObject{" +
                "entrance='" + entrance + '\'' +
                ", title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", imageUrlList=" + imageUrlList +
                ", videoUrl='" + videoUrl + '\'' +
                ", superShare=" + superShare +
                '}';
    }
}
