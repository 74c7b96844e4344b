/*
 * A local notification a game asks for: its title and content, and when to show it as a date text
 * and an hour (0-23) and minute (0-59) text. BranelinSDKPushManager.addLocalNotification checks
 * that title, date, hour and minute are set and clamps out-of-range hour and minute in place.
 */
package com.branelin.sdk.push;

import com.IPublic;

public class BranelinSDKLocalMsg implements IPublic {
    private String title;
    private String content;
    private String date;
    private String hour;
    private String min;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getMin() {
        return min;
    }

    public void setMin(String min) {
        this.min = min;
    }

    @Override
    public String toString() {
        return "BranelinSDKLocalMsg{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", date='" + date + '\'' +
                ", hour='" + hour + '\'' +
                ", min='" + min + '\'' +
                '}';
    }
}
