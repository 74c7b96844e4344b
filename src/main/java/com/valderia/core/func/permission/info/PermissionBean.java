/*
 * Holds one permission request setup: two flags and the purpose beans to request, with plain
 * getters and setters and no checks. PermissionHelper keeps one process-wide instance through
 * setPermissionBean. toString prints the array contents through Arrays.toString, so a null array
 * shows as "null".
 */
package com.valderia.core.func.permission.info;

import com.valderia.core.func.permission.PermissionPurposeBean;

import java.util.Arrays;

public class PermissionBean {

    private boolean isForce;
    private boolean isSdkWindowFirst;
    /**
     * May be null until setPurposeBeans is called, and the getter then returns null.
     */
    private PermissionPurposeBean[] purposeBeans;

    public boolean isForce() {
        return isForce;
    }

    public void setForce(boolean force) {
        isForce = force;
    }

    public boolean isSdkWindowFirst() {
        return isSdkWindowFirst;
    }

    public void setSdkWindowFirst(boolean sdkWindowFirst) {
        isSdkWindowFirst = sdkWindowFirst;
    }

    public PermissionPurposeBean[] getPurposeBeans() {
        return purposeBeans;
    }

    public void setPurposeBeans(PermissionPurposeBean[] purposeBeans) {
        this.purposeBeans = purposeBeans;
    }

    @Override
    public String toString() {
        return "PermissionBean{" +
                "isForce=" + isForce +
                ", isSdkWindowFirst=" + isSdkWindowFirst +
                ", purposeBeans=" + Arrays.toString(purposeBeans) +
                '}';
    }
}
