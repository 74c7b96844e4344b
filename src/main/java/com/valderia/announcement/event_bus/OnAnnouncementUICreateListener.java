/*
 * Hands the announcement window that the UI module created back to AnnouncementDelegate.
 */
package com.valderia.announcement.event_bus;

import com.valderia.announcement.inner.AnnouncementUI;

public interface OnAnnouncementUICreateListener {
    void onCreate(AnnouncementUI announcementUI);
}
