/*
 * Stand-in for the JueFeng (JF) SDK: an order it created (the SDK reads nothing of it).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class CreatOrderInfo {
}
