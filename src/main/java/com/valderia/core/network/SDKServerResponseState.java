/*
 * The "state" part of a server reply: a numeric code, where 0 means success, and a message.
 */
package com.valderia.core.network;

import com.IPublic;

public class SDKServerResponseState implements IPublic {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "SDKServerResponseState{code=" + code + ", msg='" + msg + "'}";
    }
}
