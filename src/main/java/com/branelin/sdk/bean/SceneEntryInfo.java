/*
 * Builds a set of display fields (title, content, button, image link, link and a show flag) from a
 * JSON object and writes them back out under the same keys, so text from parseInfo and from toJson
 * can round-trip.
 */
package com.branelin.sdk.bean;

import com.IPublic;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneEntryInfo implements IPublic {

    private String title;
    private String content;
    private String button;
    private String imgLink;
    private String link;
    private boolean show;

    /**
     * The opt readers never throw on an absent key and return their defaults instead; a missing or
     * non-boolean "show" gives false.
     */
    public SceneEntryInfo(JSONObject object) {
        title = object.optString("title");
        content = object.optString("content");
        button = object.optString("button");
        imgLink = object.optString("imgLink");
        link = object.optString("link");
        show = object.optBoolean("show");
    }

    /**
     * Any JSONException is only printed and whatever was built so far is still serialized, so this
     * method never throws.
     */
    public String toJson() {
        JSONObject destObj = new JSONObject();
        try {
            destObj.put("title", title);
            destObj.put("content", content);
            destObj.put("button", button);
            destObj.put("imgLink", imgLink);
            destObj.put("link", link);
            destObj.put("show", show);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return destObj.toString();
    }

    /**
     * Unlike the constructor, this throws JSONException when the text is not a valid JSON object.
     */
    public static SceneEntryInfo parseInfo(String json) throws JSONException {
        JSONObject dataObj = new JSONObject(json);

        return new SceneEntryInfo(dataObj);
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getButton() {
        return button;
    }

    public String getImgLink() {
        return imgLink;
    }

    public String getLink() {
        return link;
    }

    public boolean isShow() {
        return show;
    }
}
