/*
 * Payload for a SHOW_APK_UPDATE_UI_V2 event, built by the store and NORMAL flows in
 * AnnouncementDelegate. It carries the context, the parsed v2 info, and the action and cancel
 * listeners for the dialog. It also carries a create listener, through which the receiver returns
 * the built AnnouncementUI. All fields are set in the constructor and are then read only through
 * getters.
 */
package com.valderia.announcement.event_bus;

import android.content.Context;
import android.view.View;

import com.IPublic;
import com.valderia.announcement.inner.AnnouncementInfoV2;

public class ShowUIV2Info implements IPublic {
    private Context context;
    private AnnouncementInfoV2 apkUpdateInfoV2;
    private View.OnClickListener actionListener;
    private View.OnClickListener cancelListener;
    private OnAnnouncementUICreateListener createListener;

    public ShowUIV2Info(Context context, AnnouncementInfoV2 apkUpdateInfoV2, View.OnClickListener actionListener, View.OnClickListener cancelListener, OnAnnouncementUICreateListener createListener) {
        this.context = context;
        this.apkUpdateInfoV2 = apkUpdateInfoV2;
        this.actionListener = actionListener;
        this.cancelListener = cancelListener;
        this.createListener = createListener;
    }

    public Context getContext() {
        return context;
    }

    public AnnouncementInfoV2 getApkUpdateInfoV2() {
        return apkUpdateInfoV2;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }

    public View.OnClickListener getCancelListener() {
        return cancelListener;
    }

    /**
     * AnnouncementDelegate stores the UI delivered here so that the next check can close it.
     */
    public OnAnnouncementUICreateListener getCreateListener() {
        return createListener;
    }
}
