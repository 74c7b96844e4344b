/*
 * Holds the fields that every share request has in common: activity type, title, description,
 * media type and share scene. They are set once in the constructor and read through getters.
 * Subclasses add platform-specific fields and read the protected fields directly in their own
 * toString.
 */
package com.branelin.core.info;

import com.IPublic;

public class BranelinSDKBaseShareData implements IPublic {
    protected BranelinSDKInviteShareActivityBean.ActivityType activityType;
    protected String title;
    protected String description;
    protected MediaType mediaType;
    protected ShareScene shareScene;

    /**
     * No argument is checked, so any of them may be null. This toString prints null values as
     * "null", but subclasses that call getName on mediaType or shareScene need those two set.
     */
    public BranelinSDKBaseShareData(BranelinSDKInviteShareActivityBean.ActivityType activityType, String title, String description, MediaType mediaType, ShareScene shareScene) {
        this.activityType = activityType;
        this.title = title;
        this.description = description;
        this.mediaType = mediaType;
        this.shareScene = shareScene;
    }

    public BranelinSDKInviteShareActivityBean.ActivityType getActivityType() {
        return activityType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public ShareScene getShareScene() {
        return shareScene;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    @Override
    public String toString() {
        return "BranelinSDKBaseShareData{" +
                "activityType=" + activityType +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", mediaType=" + mediaType +
                ", shareScene=" + shareScene +
                '}';
    }

    /**
     * Each constant carries a lowercase label that getName returns, separate from the constant
     * name. For example, MiniProgram gives "miniProgram" from getName, while name() gives
     * "MiniProgram".
     */
    public enum MediaType {
        MiniProgram("miniProgram"), Image("image");

        private final String name;

        private MediaType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Follows the same pattern as MediaType: QZone.getName() returns "qzone" and
     * Timeline.getName() returns "timeline".
     */
    public enum ShareScene {
        Session("session"),
        QZone("qzone"),
        Timeline("timeline");

        private final String name;

        private ShareScene(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
