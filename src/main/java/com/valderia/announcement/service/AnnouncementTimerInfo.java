/*
 * Holds what the announcement timer needs: one announcement whose close time it watches, one whose
 * open time it watches, and the callback to pass on when the configuration is re-checked.
 * AnnouncementTimerManager reads the two announcements to decide when to refetch, then hands the
 * callback to AnnouncementDelegate.checkUpdate.
 */
package com.valderia.announcement.service;

import com.valderia.announcement.inner.AnnouncementInfoV2;
import com.branelin.sdk.event_bus.AnnouncementCheckCallback;

public class AnnouncementTimerInfo {

    private AnnouncementInfoV2 currUpdateInfoV2;
    private AnnouncementInfoV2 inActiveUpdateInfoV2;
    public AnnouncementCheckCallback updateCheckCallback;

    public AnnouncementTimerInfo() {
    }

    public AnnouncementTimerInfo(AnnouncementInfoV2 currUpdateInfoV2,
                                 AnnouncementInfoV2 inActiveUpdateInfoV2,
                                 AnnouncementCheckCallback updateCheckCallback) {
        this.currUpdateInfoV2 = currUpdateInfoV2;
        this.inActiveUpdateInfoV2 = inActiveUpdateInfoV2;
        this.updateCheckCallback = updateCheckCallback;
    }

    public AnnouncementInfoV2 getCurrUpdateInfoV2() {
        return currUpdateInfoV2;
    }

    public AnnouncementInfoV2 getInActiveUpdateInfoV2() {
        return inActiveUpdateInfoV2;
    }

    public AnnouncementCheckCallback getUpdateCheckCallback() {
        return updateCheckCallback;
    }
}
