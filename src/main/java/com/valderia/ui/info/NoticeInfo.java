/*
 * A login notice of the online parameters ("login_notices"), as LoginNotice shows them: its id,
 * its text, image and links (LangInfo: title, imageUrl, buttonTitle, jumpUrl) and how often it may
 * show (DisplayRules: the counts of the P1D, P1W and P30D rules; a period without a rule counts 0,
 * so the notice never shows in it). An entry that lacks uniqueId, langInfo or displayRules is
 * dropped; the others are kept in their order.
 */
package com.valderia.ui.info;

import com.valderia.core.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeInfo {
    private String uniqueId;
    private LangInfo langInfo;
    private DisplayRules displayRules;

    /**
     * The array itself must not be null, since length() is called on it. Each element is parsed in
     * its own try, so a bad entry is logged and skipped while later ones still parse. Besides a
     * missing top-level key, a display rule without period or count also drops its notice.
     * Example: [good, {"uniqueId":"a"}, good] gives a list of two notices.
     */
    public static List<NoticeInfo> parse(JSONArray jsonArray) {
        List<NoticeInfo> noticeInfos = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                NoticeInfo noticeInfo = new NoticeInfo();
                noticeInfo.uniqueId = jsonObject.getString("uniqueId");
                noticeInfo.langInfo = LangInfo.parse(jsonObject.getJSONObject("langInfo"));
                noticeInfo.displayRules = DisplayRules.parse(jsonObject.getJSONArray("displayRules"));
                // The notice joins the list only after all three parts have parsed, so a
                // half-filled notice never reaches the caller.
                noticeInfos.add(noticeInfo);
            } catch (JSONException e) {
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
        return "NoticeInfo{uniqueId='" + uniqueId + "', langInfo=" + langInfo + ", displayRules=" + displayRules + "}";
    }

    public static class LangInfo {
        private String title;
        private String imageUrl;
        private String buttonTitle;
        private String jumpUrl;

        /**
         * optString returns "" for a missing key, so every getter here returns "" and never null.
         * Callers test for emptiness: an absent jumpUrl, for example, reads as "".
         */
        static LangInfo parse(JSONObject jsonObject) {
            LangInfo langInfo = new LangInfo();
            langInfo.title = jsonObject.optString("title");
            langInfo.imageUrl = jsonObject.optString("imageUrl");
            langInfo.buttonTitle = jsonObject.optString("buttonTitle");
            langInfo.jumpUrl = jsonObject.optString("jumpUrl");
            return langInfo;
        }

        public String getTitle() {
            return title;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }

        public String getJumpUrl() {
            return jumpUrl;
        }

        @Override
        public String toString() {
            return "LangInfo{title='" + title + "', imageUrl='" + imageUrl + "', buttonTitle='" + buttonTitle + "', jumpUrl='" + jumpUrl + "'}";
        }
    }

    public static class DisplayRules {
        /**
         * The three counts start at 0 and stay 0 for any period that has no rule.
         */
        private int day_count;
        private int week_count;
        private int month_count;

        /**
         * Example: [{"period":"P1D","count":1},{"period":"P1W","count":3}] gives day 1, week 3,
         * 30 days 0.
         */
        static DisplayRules parse(JSONArray jsonArray) throws JSONException {
            DisplayRules displayRules = new DisplayRules();
            // A later rule for the same period overwrites an earlier one, and an unknown period is
            // ignored. Example:
            // [{"period":"P1D","count":1},{"period":"P1D","count":2},{"period":"PT1H","count":5}]
            // leaves day 2, week 0, 30 days 0. A rule that is not an object, or that lacks period
            // or count, throws here, and NoticeInfo.parse then drops the whole notice.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject rule = jsonArray.getJSONObject(i);
                String period = rule.getString("period");
                int count = rule.getInt("count");
                if ("P1D".equals(period)) {
                    displayRules.day_count = count;
                } else if ("P1W".equals(period)) {
                    displayRules.week_count = count;
                } else if ("P30D".equals(period)) {
                    displayRules.month_count = count;
                }
            }
            return displayRules;
        }

        public int getDay_count() {
            return day_count;
        }

        public int getWeek_count() {
            return week_count;
        }

        public int getMonth_count() {
            return month_count;
        }

        @Override
        public String toString() {
            return "DisplayRules{day_count=" + day_count + ", week_count=" + week_count + ", month_count=" + month_count + "}";
        }
    }
}
