/*
 * Stand-in for ThinkingData's TDUpdatableEventModel (an event updatable under its event id): holds what
 * it is given.
 */
package cn.thinkingdata.analytics.model;

import org.json.JSONObject;

public class TDUpdatableEventModel {
    private final String eventName;
    private final JSONObject properties;
    private final String eventId;

    public TDUpdatableEventModel(String eventName, JSONObject properties, String eventId) {
        this.eventName = eventName;
        this.properties = properties;
        this.eventId = eventId;
    }

    @Override
    public String toString() {
        return eventName + " " + properties + " eventId=" + eventId;
    }
}
