/*
 * Stand-in for Huawei's task library: the failure callback of a Task.
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
