/*
 * Wraps one analytics record as a JSONObject together with its upload retry bookkeeping. A record
 * is built fresh from an event name, rebuilt from a JSON string, or restored from a Parcel.
 * Building it fresh stamps an id, the times, the process session id and the host. The add methods
 * only fill keys that are still missing, so values present first always win. Only tryTimes and the
 * JSON cross a Parcel: lastTryTime, onCheck and the uploading flag start over as false or 0 on the
 * receiving side.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.IPublic;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.utils.text.StringUtil;

import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Parcelable, IPublic {

    static final int MAX_TRY_TIME = 10; // 10 max try time.
    /**
     * Created once when the class loads, so every event from the same process carries the same
     * analyze_session_id.
     */
    static final String SESSION_ID = UUID.randomUUID().toString();
    int tryTimes = 0;
    long lastTryTime = 0;
    JSONObject data = new JSONObject();
    boolean onCheck = false;
    private boolean isUploading = false;

    /**
     * Reads in the same order writeToParcel writes. If the string fails to parse, data stays the
     * empty object from the field initializer.
     */
    protected Event(Parcel in) {
        tryTimes = in.readInt();
        try {
            data = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Event(String assemble) {
        try {
            data = new JSONObject(assemble);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Event(String ev, Context context) {
        try {
            data.putOpt("ev", ev);
            data.putOpt("log_id", UUID.randomUUID().toString());
            long timestamp = AnalyzeUtil.getTimeStamp();
            data.putOpt("time",
                    String.valueOf(timestamp));
            data.putOpt("timestamp_ms", System.currentTimeMillis());
            data.putOpt("analyze_session_id", SESSION_ID);
            data.putOpt("analysis_host", CoreUrlManager.getAnalyzeHost());

            // serverTime stays 0 until UploadManager.initServerTime succeeds, so server_time is
            // left out before then. For example, timestamp 1000, serverTime 5000 and clientTime
            // 900 give 1000 + (5000 - 900) = 5100.
            if (UploadManager.getInstance().getServerTime() != 0) {
                data.putOpt("server_time", String.valueOf(timestamp + (UploadManager.getInstance()
                        .getServerTime() - UploadManager.getInstance().getClientTime())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isOnCheck() {
        return onCheck;
    }

    public void setOnCheck(boolean onCheck) {
        this.onCheck = onCheck;
    }

    /**
     * An event is valid only if it has a non-blank log_id. One rebuilt from JSON that lacks log_id
     * fails, because getUuid then returns "".
     */
    public boolean isValidate() {
        return !StringUtil.isBlank(getUuid());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tryTimes);
        dest.writeString(data.toString());
    }

    public static final Creator<Event> CREATOR = new Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Existing keys are never overwritten, yet true is still returned. A blank key returns false,
     * and a null value is skipped by putOpt while still returning true.
     */
    public boolean add(String key, Object value) {
        if (StringUtil.isBlank(key)) {
            return false;
        }
        try {
            if (!data.has(key)) {
                data.putOpt(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same first-wins rule per entry. If putOpt throws partway through, the entries already added
     * stay and false is returned.
     */
    public boolean add(Map<String, Object> map) {
        if (map == null) {
            return false;
        }
        try {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                if (!data.has(entry.getKey())) {
                    data.putOpt(entry.getKey(), entry.getValue());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getUuid() {
        try {
            return data.getString("log_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public JSONObject getData() {
        return data;
    }

    public void increaseTryTime(long time) {
        tryTimes++;
        lastTryTime = time;
    }

    public int getTryTimes() {
        return tryTimes;
    }

    /**
     * True from the tenth recorded attempt on, since increaseTryTime counts each try.
     */
    public boolean touchMaxTryTime() {
        return tryTimes >= MAX_TRY_TIME;
    }

    public long getLastTryTime() {
        return lastTryTime;
    }

    /**
     * Guarded by the event's own monitor so threads that check and set the flag see a consistent
     * value.
     */
    synchronized public boolean isUploading() {
        return isUploading;
    }

    synchronized public void setUploading(boolean uploading) {
        isUploading = uploading;
    }
}
