/*
 * Holds one task outcome: a success payload, or one of two error kinds, each set by its own
 * constructor. isError is true when either error field is set, and isFinish is its inverse, so a
 * success built with a null message still counts as finished.
 */
package com.branelin.sdk.task;

import com.valderia.core.config.info.BranelinCoreError;
import com.branelin.core.info.BranelinSDKError;

public class TaskResult<FinishMessage> {
    FinishMessage finishMessage = null;
    BranelinSDKError error = null;
    BranelinCoreError branelinCoreError = null;

    public TaskResult(BranelinCoreError branelinCoreError) {
        this.branelinCoreError = branelinCoreError;
    }

    @Deprecated
    public TaskResult(BranelinSDKError error) {
        this.error = error;
    }

    public TaskResult(FinishMessage finishMessage) {
        this.finishMessage = finishMessage;
    }

    public boolean isError() {
        return error != null || branelinCoreError != null;
    }

    public boolean isFinish() {
        return !isError();
    }

    public FinishMessage getFinishResult() {
        return finishMessage;
    }

    @Deprecated
    public BranelinSDKError getErrorResult() {
        return error;
    }

    public BranelinCoreError getBranelinCoreError(){
        return branelinCoreError;
    }
}
