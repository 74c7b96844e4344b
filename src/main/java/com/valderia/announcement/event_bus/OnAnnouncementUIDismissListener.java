/*
 * Called when an announcement window is dismissed.
 */
package com.valderia.announcement.event_bus;

public interface OnAnnouncementUIDismissListener {
    void onDismiss();
}
