/*
 * The state object of an SDK server reply, {"code":0,"msg":"success"}: code 0 means success
 * (SDKRetrofitHelper.isSucceedState), any other code is the server's error code with msg as its
 * text.
 */
package com.branelin.sdk.network.retrofit2.sdk;

public class SDKServerResponeState {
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
        return "SDKServerResponeState{code=" + code + ", msg='" + msg + "'}";
    }
}
