/*
 * Stand-in for the Weibo SDK's SuperGroupObject: the super topic (and its section) a post goes to.
 */
package com.sina.weibo.sdk.api;

public class SuperGroupObject {
    public String sgName;
    public String secName;

    @Override
    public String toString() {
        return "SuperGroupObject{sgName='" + sgName + "', secName='" + secName + "'}";
    }
}
