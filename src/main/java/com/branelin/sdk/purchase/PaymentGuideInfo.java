/*
 * Models a payment guide popup read from a JSON object: title, content, image, theme colour, a
 * list of link entries and a list of frequency rules. All parsing happens in the constructor.
 * Missing text keys become empty strings and missing arrays become empty lists, so none of this
 * class's own getters returns null.
 */
package com.branelin.sdk.purchase;

import com.IPublic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentGuideInfo implements IPublic {

    public static final String FACEBOOK = "FACEBOOK";
    public static final String TOPUPNOW = "Top-Up Now";

    private final String title;
    private final String content;
    private final String imageLink;
    private final List<LinksInfo> linksInfoList;
    private final List<Frequencies> frequenciesList;

    private String themeColor;

    /**
     * optString yields an empty string for any key that is absent.
     */
    public PaymentGuideInfo(JSONObject jsonObject) {
        this.title = jsonObject.optString("title");
        this.content = jsonObject.optString("content");
        this.imageLink = jsonObject.optString("imageLink");
        this.themeColor = jsonObject.optString("themeColor");

        // A missing or non-array value gives an empty list rather than null.
        JSONArray jsonArray = jsonObject.optJSONArray("links");
        if (jsonArray == null) {
            linksInfoList = new ArrayList<>();
        } else {
            ArrayList<LinksInfo> list = new ArrayList<LinksInfo>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // A non-object element gives null here, which LinksInfo accepts, so the list
                // length always equals the array length.
                list.add(new LinksInfo(jsonArray.optJSONObject(i)));
            }
            linksInfoList = list;
        }

        JSONArray jsonArray1 = jsonObject.optJSONArray("frequencies");
        if (jsonArray1 == null) {
            frequenciesList = new ArrayList<>();
        } else {
            ArrayList<Frequencies> list = new ArrayList<Frequencies>();
            for (int i = 0; i < jsonArray1.length(); i++) {
                // Same rule as for links: each element maps to one entry, nulls included.
                list.add(new Frequencies(jsonArray1.optJSONObject(i)));
            }
            frequenciesList = list;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getThemeColor() {
        return themeColor;
    }

    public List<LinksInfo> getLinksInfoList() {
        return linksInfoList;
    }

    public List<Frequencies> getFrequenciesList() {
        return frequenciesList;
    }


    /**
     * One link entry, whose three fields stay null when it is built from a null element.
     */
    public static class LinksInfo {
        private String type;
        private String link;
        private String webview;

        public LinksInfo(JSONObject jsonObject) {
            if (jsonObject == null) return;
            this.type = jsonObject.optString("type");
            this.link = jsonObject.optString("link");
            this.webview = jsonObject.optString("webview");

        }

        public String getType() {
            return type;
        }

        public String getLink() {
            return link;
        }

        public String getWebview() {
            return webview;
        }
    }


    /**
     * One frequency rule. Built from null, period is null and count is 0. {"period":"day"} also
     * gives count 0, since optInt falls back to 0.
     */
    public static class Frequencies {

        private String period;

        private int count;

        public Frequencies(JSONObject jsonObject) {
            if (jsonObject == null) return;
            this.period = jsonObject.optString("period");
            this.count = jsonObject.optInt("count");

        }

        public String getPeriod() {
            return period;
        }

        public int getCount() {
            return count;
        }
    }
}
