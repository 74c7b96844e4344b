/*
 * One SDK server reply as the project's GsonConverterFactory reads it: the state object and the
 * data part kept as raw JSON text, for the caller to parse.
 */
package com.branelin.sdk.network.retrofit2.sdk;

public class SDKServerRespone {
    private SDKServerResponeState state;
    private String data;

    public SDKServerResponeState getState() {
        return state;
    }

    public void setState(SDKServerResponeState state) {
        this.state = state;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SDKServerRespone{state=" + state + ", data=" + data + '}';
    }
}
