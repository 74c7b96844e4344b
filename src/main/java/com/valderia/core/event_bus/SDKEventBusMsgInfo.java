/*
 * One message on the SDK's event bus: a message code (see SDKEventBusMsgType and the modules'
 * own code sets) and an optional payload whose type the code decides.
 */
package com.valderia.core.event_bus;

import com.IPublic;

public class SDKEventBusMsgInfo<T> implements IPublic {
    private final int msgType;
    private final T object;

    public SDKEventBusMsgInfo(int msgType) {
        this(msgType, null);
    }

    public SDKEventBusMsgInfo(int msgType, T object) {
        this.msgType = msgType;
        this.object = object;
    }

    public int getMsgType() {
        return msgType;
    }

    public T getObject() {
        return object;
    }

    @Override
    public String toString() {
        return "SDKEventBusMsgInfo{msgType=" + msgType + ", object=" + object + "}";
    }
}
