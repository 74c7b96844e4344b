/*
 * Holds the login-notice model parsed from the server's JSON array. Each notice has an id, a
 * method string, display text and links (LangInfo), and per-period show limits (DisplayRules).
 * Each entry is parsed on its own, so one bad entry is logged and dropped without affecting the
 * others.
 */
package com.valderia.notice;

import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class NoticeInfo {
    private String uniqueId;
    private String method;
    private LangInfo langInfo;
    private DisplayRules displayRules;

    private NoticeInfo() {
    }

    /**
     * Builds one NoticeInfo per array element and returns them in array order. It never returns
     * null; if every element fails, the list is empty.
     */
    public static List<NoticeInfo> parse(JSONArray jsonArray) {
        List<NoticeInfo> noticeInfos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                NoticeInfo noticeInfo = new NoticeInfo();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // "uniqueId", "method", "langInfo" and "displayRules" are all required. If any is
                // missing or has the wrong type, that element is dropped.
                noticeInfo.uniqueId = jsonObject.getString("uniqueId");
                noticeInfo.method = jsonObject.getString("method");
                JSONObject langInfoObject = jsonObject.getJSONObject("langInfo");
                noticeInfo.langInfo = LangInfo.parse(langInfoObject);
                // The rules come as an array of {"period","count"} objects, not as one object
                // keyed by period.
                JSONArray displayRulesObject = jsonObject.getJSONArray("displayRules");
                noticeInfo.displayRules = DisplayRules.parse(displayRulesObject);
                noticeInfos.add(noticeInfo);
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i("update", "NoticeInfo parse JSONException:" + e);
            }
        }
        return noticeInfos;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public LangInfo getLangInfo() {
        return langInfo;
    }

    public DisplayRules getDisplayRules() {
        return displayRules;
    }

    @Override
    public String toString() {
        return "NoticeInfo{" +
                "uniqueId='" + uniqueId + '\'' +
                ", method='" + method + '\'' +
                ", langInfo=" + langInfo +
                ", displayRules=" + displayRules +
                '}';
    }

    /**
     * Display content for a notice. Only title, imageUrl, buttonTitle and jumpUrl are filled in by
     * parse.
     */
    public static class LangInfo {
        private String lang;
        private String title;
        private String content;
        private String imageUrl;
        private String webViewUrl;
        private String buttonTitle;
        private String jumpUrl;

        private LangInfo() {
        }

        /**
         * Always returns an object, even when parsing fails. Fields are read in order, so a
         * failure leaves that field and every later one null. For example, a missing "imageUrl"
         * also leaves buttonTitle and jumpUrl null.
         */
        public static LangInfo parse(JSONObject jsonObject) {
            LangInfo langInfo = new LangInfo();
            try {
                langInfo.title = jsonObject.getString("title");
                langInfo.imageUrl = jsonObject.getString("imageUrl");
                langInfo.buttonTitle = jsonObject.getString("buttonTitle");
                langInfo.jumpUrl = jsonObject.getString("jumpUrl");
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtil.i("update", "LangInfo parse JSONException:" + e);
            }
            return langInfo;
        }

        public String getTitle() {
            return title;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        @Override
        public String toString() {
            return "LangInfo{" +
                    "lang='" + lang + '\'' +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", webViewUrl='" + webViewUrl + '\'' +
                    ", buttonTitle='" + buttonTitle + '\'' +
                    ", jumpUrl='" + jumpUrl + '\'' +
                    '}';
        }
    }

    public static class DisplayRules {

        /**
         * Limits default to 0 when a period is absent. NoticeDelegate's check (count starts at 1)
         * then never shows the notice.
         */
        private int day_count;
        private int week_count;
        private int month_count;

        private DisplayRules() {
        }

        /**
         * Example: [{"period":"P1D","count":1},{"period":"P1W","count":3}] gives day 1, week 3,
         * month 0.
         */
        public static DisplayRules parse(JSONArray jsonArray) {
            DisplayRules displayRules = new DisplayRules();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String period = object.getString("period");
                    int count = object.getInt("count");
                    // Unknown periods are ignored, and a repeated period keeps its last count. A
                    // JSONException stops the loop but keeps the counts already read.
                    if ("P1D".equals(period))
                        displayRules.day_count = count;
                    else if ("P1W".equals(period))
                        displayRules.week_count = count;
                    else if ("P30D".equals(period))
                        displayRules.month_count = count;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return displayRules;
        }

        public int getDay_count() {
            return day_count;
        }

        public int getMonth_count() {
            return month_count;
        }

        public int getWeek_count() {
            return week_count;
        }

        @Override
        public String toString() {
            return "DisplayRules{" +
                    "day_count=" + day_count +
                    ", week_count=" + week_count +
                    ", month_count=" + month_count +
                    '}';
        }
    }
}
