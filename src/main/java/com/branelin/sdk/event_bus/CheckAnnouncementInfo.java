/*
 * Holds a Context, a data string and an AnnouncementCheckCallback together. All three are set once
 * in the constructor and only read back through getters. None of them is null-checked.
 */
package com.branelin.sdk.event_bus;

import android.content.Context;

import com.IPublic;

public class CheckAnnouncementInfo implements IPublic {
    private String data;
    private Context context;
    private AnnouncementCheckCallback checkCallback;

    public CheckAnnouncementInfo(Context context,String data, AnnouncementCheckCallback callback){
        this.context = context;
        this.data = data;
        this.checkCallback = callback;
    }

    public Context getContext() {
        return context;
    }

    public String getData() {
        return data;
    }

    public AnnouncementCheckCallback getCheckCallback() {
        return checkCallback;
    }
}
