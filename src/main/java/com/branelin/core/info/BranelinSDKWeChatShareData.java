/*
 * Extends the base share data for WeChat with a thumbnail string and a media object of type
 * Object. MiniProgramObject and ImageObject are the payload types declared alongside it. The field
 * accepts any value, and nothing in this code ties its runtime type to mediaType.
 */
package com.branelin.core.info;

import com.IPublic;

public class BranelinSDKWeChatShareData extends BranelinSDKBaseShareData implements IPublic {
    private final String thumbData;
    private final Object mediaObject;

    public BranelinSDKWeChatShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title, String description, String thumbData, MediaType mediaType, Object mediaObject, ShareScene shareScene) {
        super(activityType, title, description, mediaType, shareScene);
        this.thumbData = thumbData;
        this.mediaObject = mediaObject;
    }

    /**
     * mediaType and shareScene must be non-null here, because getName is called on both.
     */
    @Override
    public String toString() {
        return "BranelinSDKWeChatShareData{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", mediaType=" + mediaType.getName() +
                ", shareScene=" + shareScene.getName() +
                ", mediaObject=" + mediaObject +
                '}';
    }

    public String getThumbData() {
        return thumbData;
    }

    public Object getMediaObject() {
        return mediaObject;
    }

    public static class MiniProgramObject implements IPublic {
        private final String webPageUrl;
        private final String originId;
        private final String path;

        /**
         * The parameter orignId is stored in the field originId.
         */
        public MiniProgramObject(String webPageUrl, String orignId, String path) {
            this.webPageUrl = webPageUrl;
            this.originId = orignId;
            this.path = path;
        }

        public String getWebPageUrl() {
            return webPageUrl;
        }

        public String getPath() {
            return path;
        }

        public String getOriginId() {
            return originId;
        }

        @Override
        public String toString() {
            return "MiniProgramObject{" +
                    "webPageUrl='" + webPageUrl + '\'' +
                    ", originId='" + originId + '\'' +
                    ", path='" + path + '\'' +
                    '}';
        }
    }

    /**
     * Only imagePath has a setter. imageData can be set only through the one-argument constructor,
     * and the no-argument constructor leaves both fields null.
     */
    public static class ImageObject implements IPublic {
        private String imagePath;
        private String imageData;

        public ImageObject() {
        }

        public ImageObject(String imageData) {
            this.imageData = imageData;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImageData() {
            return imageData;
        }

        /**
         * Only imagePath is included in this text; imageData is left out.
         */
        @Override
        public String toString() {
            return "ImageObject{" +
                    "imagePath='" + imagePath + '\'' +
                    '}';
        }
    }
}
