/*
 * Immutable value holding a real-name verification result: a status from the nested enum plus
 * either a birthday or a wait time with a message, depending on which constructor built it. Only
 * the getters and toString read the fields.
 */
package com.branelin.sdk.realname;

import com.IPublic;

/**
 * 实名认证信息类
 */
public class BranelinSDKRealNameInfo implements IPublic {

    private BranelinSDKRealNameStatus status;
    private String birthday;
    private int waitSec;
    private String msg;

    /**
     * For results without a known birthday. The birthday is set to the fixed text shown, so
     * getBirthday never returns null for objects built here.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, int waitSec, String msg) {
        this.status = status;
        this.birthday = "0000-00-00";
        this.waitSec = waitSec;
        this.msg = msg;
    }

    /**
     * For results with a birthday. waitSec is 0 and msg stays null, so getMsg returns null and
     * toString prints msg='null'.
     */
    public BranelinSDKRealNameInfo(BranelinSDKRealNameStatus status, String birthday) {
        this.status = status;
        this.birthday = birthday;
        this.waitSec = 0;
    }

    public BranelinSDKRealNameStatus getStatus() {
        return status;
    }

    public String getBirthday() {
        return birthday;
    }

    public int getWaitSec() {
        return waitSec;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "BranelinSDKRealNameInfo{" +
                "status=" + status +
                ", birthday='" + birthday + '\'' +
                ", waitSec=" + waitSec +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * Declaration order fixes each constant's ordinal, so reordering the constants changes
     * ordinal() and compareTo results.
     */
    public enum BranelinSDKRealNameStatus implements IPublic {
        /**
         * 已通过实名认证，用户为正式用户，非防沉迷用户（投入游戏领域的时间和费用不受限制）
         */
        Verified,
        /**
         * 根据国家相关法律法规，玩家需要进行实名认证后进入游戏，请耐心等待
         */
        NotAuthentication,
        /**
         * 身份证信息不合法
         */
        IDIllegal,
        /**
         * 身份证已经实名认证过了
         */
        IDExist,
        /**
         * 认证失败，请确保身份证信息与您的真实信息一致并保证网络正常
         */
        VerifyFailed,
        /**
         * 系统繁忙
         */
        SysBusy,
        /**
         * 认证中，请耐心等待
         */
        Verifying,
        /**
         * 防沉迷用户可进入游戏
         */
        AddictionPrevent,
        /**
         * 防沉迷用户，超过次数限制，请耐心等待
         */
        VerifyFailedOverTimes,
        /**
         * status字段处理错误时前端显示"认证中，请耐心等待"
         */
        UnDefined,
    }

}
