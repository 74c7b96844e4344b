/*
 * Stand-in for the JueFeng (JF) SDK: a finished payment's order.
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class PaySuccessInfo {
    public String orderId;
    public String gameRole;
    public String gameArea;
    public String productName;
    public String productDesc;
    public String remark;
}
