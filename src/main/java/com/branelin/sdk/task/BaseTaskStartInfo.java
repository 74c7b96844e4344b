/*
 * Start data every task receives: the Context the task runs in. Task-specific start infos extend
 * it with their own fields. The context may be null (some callers start a task without one); the
 * tasks that need an Activity check it themselves.
 */
package com.branelin.sdk.task;

import android.content.Context;

public class BaseTaskStartInfo {
    private final Context context;

    public BaseTaskStartInfo(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
