/*
 * Stand-in for HMS IAP: the status code of "no HUAWEI ID signed in".
 */
package com.huawei.hms.iap.entity;

public final class OrderStatusCode {
    public static final int ORDER_HWID_NOT_LOGIN = 60050;

    private OrderStatusCode() {
    }
}
