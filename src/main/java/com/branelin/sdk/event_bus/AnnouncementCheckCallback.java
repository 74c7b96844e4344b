/*
 * Answer of an announcement (update notice) check: a notice has to be shown or refreshed, or there
 * is nothing to show.
 */
package com.branelin.sdk.event_bus;

public interface AnnouncementCheckCallback {
    void onAnnouncementNeedToRefresh();

    void onAnnouncementUnRefresh();
}
