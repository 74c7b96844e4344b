/*
 * Stand-in for the Xiaohongshu share SDK's XhsNote: the note shared, title, content and its images
 * or video. Only holds what it is given.
 */
package com.xingin.xhssharesdk.model.sharedata;

public class XhsNote {
    private String title;
    private String content;
    private XhsImageInfo imageInfo;
    private XhsVideoInfo videoInfo;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageInfo(XhsImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setVideoInfo(XhsVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    @Override
    public String toString() {
        return "XhsNote{title='" + title + "', content='" + content + "', "
                + (videoInfo != null ? videoInfo : imageInfo) + "}";
    }
}
