/*
 * Names the SDK module and sub-module an SDK log event comes from, e.g. ("sdk", "login");
 * BranelinSDKEvents writes them into the event as "module" and "subModule".
 */
package com.branelin.core;

import com.IPublic;

public class BranelinSDKModuleInfo implements IPublic {
    private final String module;
    private final String subModule;

    public BranelinSDKModuleInfo(String module, String subModule) {
        this.module = module;
        this.subModule = subModule;
    }

    public String getModule() {
        return module;
    }

    public String getSubModule() {
        return subModule;
    }

    @Override
    public String toString() {
        return module + "/" + subModule;
    }
}
