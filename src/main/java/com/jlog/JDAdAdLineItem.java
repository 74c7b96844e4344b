/*
 * One line item of the ads gateway: an ad unit of one ad type ("reward", "interstitial", "native",
 * "banner", "splash", "interact", "imageInteract", "videoInteract") served by one network, with
 * its price, the game entries it may show at (none listed means every entry), a style for custom
 * native ads, and for the SDK's own ads (interact, splash) the web page, image and video URLs, the
 * image size and a daily show cap (0 means no cap). Network ads name the network's custom event
 * class and the server extras it reads (the placement id among them). Parsed from the gateway's
 * JSON by fromJson.
 */
package com.jlog;

import android.util.Size;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JDAdAdLineItem {
    private String adunitId;
    private String adType;
    private String network;
    private String placementid;
    private String className;
    private double price;
    private List<String> entries = new ArrayList<>();
    private String style;
    private String url;
    private List<String> image_urls = new ArrayList<>();
    private List<String> video_urls = new ArrayList<>();
    private Size size;
    private int dailyCap;
    private Map<String, String> extras = new HashMap<>();
    private List<String> impressionTrackers = new ArrayList<>();
    private String clickTracker;

    public static JDAdAdLineItem fromJson(JSONObject json) {
        JDAdAdLineItem item = new JDAdAdLineItem();
        item.adunitId = json.optString("adunit_id");
        item.adType = json.optString("ad_type");
        item.network = json.optString("network");
        item.placementid = json.optString("placement_id");
        item.className = json.optString("class_name");
        item.price = json.optDouble("price", 0);
        item.entries = strings(json.optJSONArray("entries"));
        item.style = json.optString("style");
        item.url = json.optString("url");
        item.image_urls = strings(json.optJSONArray("image_urls"));
        item.video_urls = strings(json.optJSONArray("video_urls"));
        int width = json.optInt("width", 0);
        int height = json.optInt("height", 0);
        item.size = width > 0 && height > 0 ? new Size(width, height) : null;
        item.dailyCap = json.optInt("daily_cap", 0);
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                item.extras.put(key, extras.optString(key));
            }
        }
        item.extras.put("placement_id", item.placementid);
        item.impressionTrackers = strings(json.optJSONArray("imp_trackers"));
        item.clickTracker = json.optString("click_tracker");
        return item;
    }

    private static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String s = array.optString(i);
                if (s != null && !s.isEmpty()) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * True when the line item may show at the entry: it lists no entries, or lists this one.
     */
    public boolean isForEntry(String gameEntry) {
        return entries.isEmpty() || entries.contains(gameEntry);
    }

    public String getAdunitId() {
        return adunitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getNetwork() {
        return network;
    }

    public String getPlacementid() {
        return placementid;
    }

    public String getClassName() {
        return className;
    }

    public double getPrice() {
        return price;
    }

    public List<String> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public String getStyle() {
        return style;
    }

    public String getUrl() {
        return url;
    }

    public List<String> getImage_urls() {
        return image_urls;
    }

    public List<String> getVideo_urls() {
        return video_urls;
    }

    /**
     * The image size of image interact ads, null when the gateway gave none.
     */
    public Size getSize() {
        return size;
    }

    public int getDailyCap() {
        return dailyCap;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public List<String> getImpressionTrackers() {
        return impressionTrackers;
    }

    public String getClickTracker() {
        return clickTracker;
    }

    @Override
    public String toString() {
        return "{" + adType + " " + adunitId + " " + network + "/" + placementid + " price=" + price
                + " entries=" + entries + (style.isEmpty() ? "" : " style=" + style) + "}";
    }
}
