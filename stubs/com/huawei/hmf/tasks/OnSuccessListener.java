/*
 * Stand-in for Huawei's task library: the success callback of a Task.
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
