/*
 * Parses one share configuration from JSON: an entrance name, a failure flag, an Android
 * threshold, success and failure text templates, and media entries. Each media entry is also
 * turned into an ImageDownloadBean in the same order, so index i of getMediaList and
 * getImageDownloadBeans refers to the same media. The template getters pick a random entry on
 * every call from one shared Random.
 */
package com.branelin.sdk.social.share;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.img.ImageDownloadBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppShareV2Bean {
    private final String entrance;
    private final boolean failureEnable;
    private int threshold;
    private final List<String> successTemplates;
    private final List<String> failureTemplates;
    private final List<MediaBean> mediaList;
    private final List<ImageDownloadBean> imageDownloadBeans;
    private final Random random;

    public AppShareV2Bean(JSONObject json) throws JSONException {
        entrance = json.optString("entrance");
        // Only the exact string "1" enables it; a missing key gives an empty string and so false.
        failureEnable = json.optString("failureEnable").equals("1");
        // threshold, successTemplates, failureTemplates and mediaList are required, because
        // getJSONObject and getJSONArray throw JSONException when the key is missing, which aborts
        // the constructor.
        JSONObject thresholdObject = json.getJSONObject("threshold");
        try {
            // A missing or non-numeric "android" value, such as "" or "two", makes parseInt throw,
            // and the threshold falls back to 2.
            threshold = Integer.parseInt(thresholdObject.optString("android"));
        } catch (Exception e) {
            LogUtil.e("share", "AppShareV2Bean---parse threshold error:" + e);
            threshold = 2;
        }

        JSONArray successArray = json.getJSONArray("successTemplates");
        int successLength = successArray.length();
        successTemplates = new ArrayList<>(successLength);
        for (int i = 0; i < successLength; i++) {
            // Each element must be a JSON object; its "template" becomes an empty string when
            // absent.
            successTemplates.add(successArray.getJSONObject(i).optString("template"));
        }

        JSONArray failureArray = json.getJSONArray("failureTemplates");
        int failureLength = failureArray.length();
        failureTemplates = new ArrayList<>(failureLength);
        for (int i = 0; i < failureLength; i++) {
            failureTemplates.add(failureArray.getJSONObject(i).optString("template"));
        }

        JSONArray mediaArray = json.getJSONArray("mediaList");
        int mediaLength = mediaArray.length();
        mediaList = new ArrayList<>(mediaLength);
        imageDownloadBeans = new ArrayList<>(mediaLength);
        for (int i = 0; i < mediaLength; i++) {
            MediaBean bean = new MediaBean(mediaArray.getJSONObject(i));
            mediaList.add(bean);
            imageDownloadBeans.add(new ImageDownloadBean(bean.getMid(), bean.getImageUrl()));
        }
        random = new Random();
    }

    public String getEntrance() {
        return entrance;
    }

    public boolean isFailureEnable() {
        return failureEnable;
    }

    public int getThreshold() {
        return threshold;
    }

    public String getSuccessTemplate() {
        // With an empty list nextInt(0) throws IllegalArgumentException, so this works only when
        // the config held at least one success template.
        int random2 = random.nextInt(successTemplates.size());
        return successTemplates.get(random2);
    }

    public String getFailureTemplate() {
        int random2 = random.nextInt(failureTemplates.size());
        return failureTemplates.get(random2);
    }

    public List<MediaBean> getMediaList() {
        return mediaList;
    }

    public List<ImageDownloadBean> getImageDownloadBeans() {
        return imageDownloadBeans;
    }

    @Override
    public String toString() {
        return "AppShareV2Bean{" +
                "entrance='" + entrance + '\'' +
                ", failureEnable=" + failureEnable +
                ", threshold=" + threshold +
                ", successTemplates=" + successTemplates +
                ", failureTemplates=" + failureTemplates +
                ", mediaList=" + mediaList +
                '}';
    }

    /**
     * One media entry; mid, imageUrl and template each default to an empty string when missing.
     */
    static class MediaBean {
        private final String mid;
        private final String imageUrl;
        private final String template;

        public MediaBean(JSONObject json) {
            mid = json.optString("mid");
            imageUrl = json.optString("imageUrl");
            template = json.optString("template");
        }

        public String getMid() {
            return mid;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getTemplate() {
            return template;
        }

        @Override
        public String toString() {
            return "MediaBean{" +
                    "mid='" + mid + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", template='" + template + '\'' +
                    '}';
        }
    }
}
