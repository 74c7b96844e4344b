/*
 * Stand-in for the JueFeng (JF) SDK: a login result (the SDK reads nothing of it).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class LogincallBack {
}
