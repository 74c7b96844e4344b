/*
 * Holds the text fields of one share entry read from JSON. Missing keys become empty strings
 * through optString, and superTopic stays unset until setSuperTopic is called.
 */
package com.branelin.sdk.social.share;

import org.json.JSONException;
import org.json.JSONObject;

public class AppShareBean {
    private String sectionName;
    private String text;
    private String title;
    private String superTopic;

    /**
     * None of the optString calls throw, so the declared JSONException never comes from this body.
     */
    public AppShareBean(JSONObject json) throws JSONException {
        sectionName = json.optString("sectionName");
        text = json.optString("text");
        title = json.optString("title");
    }

    public void setSuperTopic(String superTopic) {
        this.superTopic = superTopic;
    }

    public String getSectionName() {
        return sectionName;
    }

    public String getSuperTopic() {
        return superTopic;
    }

    public String getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }
}
