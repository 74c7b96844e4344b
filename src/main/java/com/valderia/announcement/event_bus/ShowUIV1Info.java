/*
 * Payload for a SHOW_APK_UPDATE_UI_V1 event. It carries what the receiver needs to build a
 * version-one announcement dialog: the context, the parsed info, and the action and cancel click
 * listeners. It also carries a create listener, through which the receiver hands the built
 * AnnouncementUI back to the sender. Fields are set only in the constructor and are read through
 * getters.
 */
package com.valderia.announcement.event_bus;

import android.content.Context;
import android.view.View;

import com.IPublic;
import com.valderia.announcement.inner.AnnouncementInfo;

public class ShowUIV1Info implements IPublic {
    private Context context;
    private AnnouncementInfo apkUpdateInfo;
    private View.OnClickListener actionListener;
    private View.OnClickListener cancelListener;
    private OnAnnouncementUICreateListener createListener;

    public ShowUIV1Info(Context context, AnnouncementInfo apkUpdateInfo, View.OnClickListener actionListener, View.OnClickListener cancelListener, OnAnnouncementUICreateListener createListener) {
        this.context = context;
        this.apkUpdateInfo = apkUpdateInfo;
        this.actionListener = actionListener;
        this.cancelListener = cancelListener;
        this.createListener = createListener;
    }

    public Context getContext() {
        return context;
    }

    public AnnouncementInfo getApkUpdateInfo() {
        return apkUpdateInfo;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /**
     * AnnouncementDelegate uses this callback to keep the AnnouncementUI that the receiver
     * creates.
     */
    public OnAnnouncementUICreateListener getCreateListener() {
        return createListener;
    }
}
