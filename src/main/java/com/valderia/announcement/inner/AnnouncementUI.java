/*
 * What AnnouncementDelegate needs of an announcement window, whichever screen draws it: show state,
 * removal, cancelability, a dismiss listener, and the download progress view shown while an update
 * package is fetched.
 */
package com.valderia.announcement.inner;

import android.content.Context;

import com.valderia.announcement.event_bus.OnAnnouncementUIDismissListener;

public interface AnnouncementUI {

    void initProgressView(Context context);

    void addProgressView();

    void closeProgressView();

    void setProgress(int progress, String tips);

    void remove();

    Context getViewContext();

    void setCancelAble(boolean cancelAble);

    void setUIDismissListener(OnAnnouncementUIDismissListener dismissListener);

    boolean isShow();
}
