/*
 * One push message as the module passes it around: title, content and the extra text (custom data,
 * usually JSON) the sender attached. It is Parcelable, so it travels in intent and notification
 * extras under the "info" key.
 */
package com.ralradex.push.core;

import android.os.Parcel;
import android.os.Parcelable;

public class JodoPushMessage implements Parcelable {

    private String title;
    private String content;
    private String extra;

    public JodoPushMessage() {
    }

    public JodoPushMessage(String title, String content, String extra) {
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them (title, content, extra);
     * changing one order without the other would swap fields after unparcelling.
     */
    protected JodoPushMessage(Parcel in) {
        title = in.readString();
        content = in.readString();
        extra = in.readString();
    }

    /**
     * Android rebuilds a message from a parcel through this public static field, for example when
     * the "info" extra is read back after a notification tap.
     */
    public static final Creator<JodoPushMessage> CREATOR = new Creator<JodoPushMessage>() {
        @Override
        public JodoPushMessage createFromParcel(Parcel in) {
            return new JodoPushMessage(in);
        }

        @Override
        public JodoPushMessage[] newArray(int size) {
            return new JodoPushMessage[size];
        }
    };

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

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public int describeContents() {
        // Zero, because the message holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString and readString carry a null as null, so a message without extra keeps a null
        // extra after the round trip.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(extra);
    }

    @Override
    public String toString() {
        return "JodoPushMessage{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", extra='" + extra + '\'' +
                '}';
    }
}
