/*
 * Level of an SDK log event (info, warning, error); its name is sent as the event's "type" value.
 */
package com.branelin.core;

import com.IPublic;

public class BranelinSDKLogType implements IPublic {
    public static final BranelinSDKLogType info = new BranelinSDKLogType("info");
    public static final BranelinSDKLogType warning = new BranelinSDKLogType("warning");
    public static final BranelinSDKLogType error = new BranelinSDKLogType("error");

    private final String name;

    private BranelinSDKLogType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
