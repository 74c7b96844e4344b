/*
 * Describes one share or invite activity built from a JSONObject: its type, a name, and start and
 * end timestamps taken from nested time objects.
 */
package com.branelin.core.info;

import com.IPublic;

import org.json.JSONObject;

/**
 * 邀请分享类
 */
public class BranelinSDKInviteShareActivityBean implements IPublic {
    private final ActivityType activityType;
    private final String activityName;
    private long startTimestamp;
    private long endTimestamp;

    /**
     * jsonObject must be non-null. activityType may be null, in which case it takes the "name"
     * branch below.
     */
    public BranelinSDKInviteShareActivityBean(ActivityType activityType, JSONObject jsonObject) {
        this.activityType = activityType;
        // Invite activities take their name from "inviteId"; every other type reads "name".
        if (activityType == ActivityType.invite) {
            activityName = jsonObject.optString("inviteId");
        } else {
            activityName = jsonObject.optString("name");
        }
        // A timestamp stays 0 when "startTime" or "endTime" is absent or not an object, or when
        // that object has no "timestamp".
        JSONObject object = jsonObject.optJSONObject("startTime");
        if (object != null) {
            startTimestamp = object.optLong("timestamp");
        }
        object = jsonObject.optJSONObject("endTime");
        if (object != null) {
            endTimestamp = object.optLong("timestamp");
        }
    }

    /**
     * 获取活动名称（邀请活动为邀请ID）
     */
    public String getActivityName() {
        return activityName;
    }

    /**
     * 获取活动开始时间戳
     */
    public long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * 获取活动结束时间戳
     */
    public long getEndTimestamp() {
        return endTimestamp;
    }

    /**
     * 分享活动类型
     */
    public ActivityType getActivityType() {
        return activityType;
    }

    @Override
    public String toString() {
        return "BranelinSDKInviteShareActivityBean{" +
                "activityType=" + activityType +
                ", activtyName='" + activityName + '\'' +
                ", startTimestamp=" + startTimestamp +
                ", endTimestamp=" + endTimestamp +
                '}';
    }

    public enum ActivityType implements IPublic {
        /**
         * The shifts give share the value 0 (0<<1) and invite the value 1 (1<<0); getValue returns
         * these numbers.
         */
        share(0<<1), invite(1<<0);

        private final int value;
        private ActivityType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };
}
