/*
 * Carries anti-addiction heartbeat data: total online time across all games, online time for the
 * current real-name identity, and a status. The constructor stores all three values in static
 * fields. The static getters and toString therefore report whatever the most recently constructed
 * instance supplied, not values owned by the receiving object.
 */
package com.branelin.sdk.realname;

import com.IPublic;

public class BranelinSDKRealnameHeartBeat implements IPublic {

    private static Long totalTime_ms;//所有游戏的在线时长
    private static Long totalTimeIdCard_ms;//该实名的在线时长
    private static Status status;//当前防沉迷状态

    public BranelinSDKRealnameHeartBeat(Long totalTime_ms, Long totalTimeIdCard_ms, Status status) {
        BranelinSDKRealnameHeartBeat.totalTime_ms = totalTime_ms;
        BranelinSDKRealnameHeartBeat.totalTimeIdCard_ms = totalTimeIdCard_ms;
        BranelinSDKRealnameHeartBeat.status = status;
    }

    public static Long getTotalTime_ms() {
        return totalTime_ms;
    }

    public static Long getTotalTimeIdCard_ms() {
        return totalTimeIdCard_ms;
    }

    public static Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Prints the numeric status code rather than the enum name, so status must be non-null. If
        // a null status was passed to the constructor, this throws NullPointerException.
        return "BranelinSDKRealnameHeartBeatInfo{" +
                "totalTime_ms=" + totalTime_ms +
                ", totalTimeIdCard_ms=" + totalTimeIdCard_ms + "," +
                "status=" + status.getStatusCode() + "}";
    }

    /**
     * Codes are fixed per constant: NORMAL is 0 and ADDICTION_PREVENT is 1.
     */
    public enum Status implements IPublic{
        NORMAL(0),// 用户未触发防沉迷,属于正常状态
        ADDICTION_PREVENT(1);// 游戏用户已被防沉迷


        private int statusCode;

        public int getStatusCode() {
            return this.statusCode;
        }

        Status(int statusCode) {
            this.statusCode = statusCode;
        }
    }
}
