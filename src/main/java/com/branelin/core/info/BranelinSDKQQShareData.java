/*
 * Extends the base share data with a target URL and an image list for QQ. The constructor passes
 * media type and share scene to the base class and also keeps private copies of both. The two
 * copies hold the same values; the base getters read the base fields, while this toString reads
 * the private copies.
 */
package com.branelin.core.info;

import com.IPublic;

import java.util.List;

public class BranelinSDKQQShareData extends BranelinSDKBaseShareData implements IPublic {
    private final String targetUrl;
    private final MediaType mediaType;
    private final ShareScene shareScene;
    private final List<String> imageList;
    public BranelinSDKQQShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title,
                                  String description, String targetUrl,
                                  MediaType mediaType, ShareScene shareScene, List<String> imageList) {
        super(activityType, title, description, mediaType, shareScene);
        this.targetUrl = targetUrl;
        this.mediaType = mediaType;
        this.shareScene = shareScene;
        // The list is stored as given, so later changes the caller makes to it show through
        // getImageList.
        this.imageList = imageList;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public List<String> getImageList() {
        return imageList;
    }

    @Override
    public String toString() {
        return "BranelinSDKQQShareData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                ", mediaType=" + mediaType +
                ", shareScene=" + shareScene +
                ", imageList=" + imageList +
                '}';
    }
}
