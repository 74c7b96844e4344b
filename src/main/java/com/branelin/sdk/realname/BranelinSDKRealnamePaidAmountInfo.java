/*
 * Holds payment-limit results for real-name checks in static fields shared by all instances. The
 * constructor sets rechargeAmount and status. queryAmount is written only through setQueryAmount
 * and stays 0 until that is called. The static getters read whatever was stored last.
 */
package com.branelin.sdk.realname;

import com.IPublic;

public class BranelinSDKRealnamePaidAmountInfo implements IPublic {

    private static int queryAmount;//查询金额
    private static int rechargeAmount;//下单时金额
    private static Status status;//付费状态

    public BranelinSDKRealnamePaidAmountInfo(int rechargeAmount, Status status) {
        BranelinSDKRealnamePaidAmountInfo.rechargeAmount = rechargeAmount;
        BranelinSDKRealnamePaidAmountInfo.status = status;
    }

    /**
     * Independent of the constructor, so the query amount can be set before or after an instance
     * exists and survives later constructions.
     */
    public static void setQueryAmount(int queryAmount) {
        BranelinSDKRealnamePaidAmountInfo.queryAmount = queryAmount;
    }

    public static int getQueryAmount() {
        return queryAmount;
    }

    public static int getRechargeAmount() {
        return rechargeAmount;
    }

    public static Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // As in the heartbeat class, status must be non-null or this throws NullPointerException.
        // The output uses the code, for example 2 for FORBIDDEN_AMOUNT_EXCEED_LIMIT.
        return "BranelinSDKRealnamePaidAmountInfo{" +
                "queryAmount=" + queryAmount +
                ", rechargeAmount=" + rechargeAmount + "," +
                "statusCode=" + status.getStatusCode() + "}";
    }

    /**
     * Code 0 is NORMAL. Codes 1 to 3 each name a different reason payment is forbidden.
     */
    public enum Status implements IPublic{
        NORMAL(0),//属于正常状态
        FORBIDDEN_USER_UNDER_EIGHT(1),//禁止付费，用户实名为未成年用户，未满8岁
        FORBIDDEN_AMOUNT_EXCEED_LIMIT(2),//禁止付费，用户付费的总金额超过限额
        FORBIDDEN_ONCE_EXCEED_LIMIT(3);//禁止付费，用户单次交易金额超出限制

        private int statusCode;

        Status(int statusCode) {
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return this.statusCode;
        }
    }
}
