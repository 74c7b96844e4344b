/*
 * Stand-in for the JueFeng (JF) SDK: a login error (the SDK reads nothing of it).
 */
package com.juefeng.sdk.juefengsdk.services.bean;

public class LoginErrorMsg {
}
