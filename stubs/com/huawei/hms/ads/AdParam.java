/*
 * Stand-in for a Huawei ad request, made with AdParam.Builder; it carries no settings here.
 */
package com.huawei.hms.ads;

public class AdParam {
    private AdParam() {
    }

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
