/*
 * Holds the SDK's online parameters as one process-wide instance. parseJsonInfo takes the
 * downloaded JSON and keeps both the whole object and its "sdk_params" part. It also turns
 * selected sections into small typed holders: login UI, first notice, notification permission,
 * event filter, attribution switch and the first "cn_sdk_params" entry. Callers read these through
 * getters, and OverseaSDKParams and SwitchingAddiction read getSdkParamsJson themselves. Each
 * section is parsed on its own, so a malformed section leaves only its own holder unchanged. Until
 * parseJsonInfo runs, the JSON objects are empty, loginParams holds defaults and the other holders
 * are null.
 */
package com.valderia.core.func.open_params;

import com.IPublic;
import com.valderia.core.utils.LogUtil;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *
 *         在线参数管理类
 *
 */
public class OnlineParams implements IPublic {
    /**
     * The "sdk_params" object from the last parse that contained one; it starts empty so readers
     * never get null.
     */
    private JSONObject sdkParamsJson;

    /**
     * The whole object passed to the last parseJsonInfo call, replaced even when that object has
     * no "sdk_params".
     */
    private JSONObject rootJson;

    /**
     * Never null: it starts as type "UNKNOW" with rewards off and an empty gift code, and is
     * replaced only when "loginui_config" parses.
     */
    private LoginParams loginParams;

    /**
     * Null until a "noticeList" section parses; only the first notice in the array is kept.
     */
    private NoticeListData noticeListData;

    private Notification notification;

    private FbEventFliter fbEventFliter;

    private AttributeInit attributeInit;

    /**
     * The first object of the "cn_sdk_params" array, stored as raw JSON without further parsing.
     */
    private JSONObject cnSDKParamObject;

    /**
     * Private, so the only instance is the one created by the Instance holder.
     */
    private OnlineParams() {
        sdkParamsJson = new JSONObject();
        rootJson = new JSONObject();
        loginParams = new LoginParams("UNKNOW", false, "");
    }

    public static OnlineParams getInstance() {
        return Instance.instance;
    }

    /**
     * The JVM loads this holder class on the first getInstance call, so the instance is created
     * lazily and exactly once without explicit locking.
     */
    private static class Instance {
        private static OnlineParams instance = new OnlineParams();
    }

    public LoginParams getLoginParams() {
        return loginParams;
    }

    public NoticeListData getNoticeListData() {
        return noticeListData;
    }

    public Notification getNotification() {
        return notification;
    }

    public JSONObject getSdkParamsJson() {
        return sdkParamsJson;
    }
    public JSONObject getRootJson() {
        return rootJson;
    }
    public FbEventFliter getFbEventFliter() {
        return fbEventFliter;
    }
    public AttributeInit getAttributeInit() { return attributeInit; }

    /**
     * Fills the holders from dataJson. It throws JSONException when "sdk_params" or the first
     * "cn_sdk_params" element is not a JSON object, since those steps sit outside the per-section
     * catches. Sections absent from dataJson keep the values from any earlier call rather than
     * being reset.
     */
    public void parseJsonInfo(JSONObject dataJson) throws JSONException {
        this.rootJson = dataJson;
        if (dataJson.has("sdk_params")) {
            sdkParamsJson = dataJson.getJSONObject("sdk_params");


            // Each section below has its own try, so a JSONException here skips only the login
            // settings and the other sections still parse.
            if (sdkParamsJson.has("loginui_config")) {
                try {
                    JSONObject loginUIObject = sdkParamsJson.getJSONObject("loginui_config");

                    String priorityLoginType = loginUIObject.optString("priorityLoginType");
                    String showRewarded = loginUIObject.optString("showRewarded");
                    String pasteboardGiftCode = loginUIObject.optString("pasteboardGiftCode");
                    // The login type is upper-cased, and only the exact string "1" turns rewards
                    // on. For example, {"priorityLoginType":"google","showRewarded":"1"} gives
                    // type "GOOGLE" with rewards true.
                    loginParams = new LoginParams(priorityLoginType.toUpperCase(), "1".equals(showRewarded), pasteboardGiftCode);
                    LogUtil.i("OnlineParams loginui_config:" + loginParams);

                } catch (JSONException localJSONException) {

                }
            }

            if (sdkParamsJson.has("noticeList")) {
                try {
                    JSONArray noticeListArray = sdkParamsJson.getJSONArray("noticeList");
                    // An empty array makes getJSONObject(0) throw; the catch swallows it and
                    // noticeListData keeps its previous value.
                    JSONObject noticeListObject = noticeListArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson noticeList:" + noticeListObject);
                    if (noticeListObject != null) {
                        String title = noticeListObject.optString("title");
                        String content = noticeListObject.optString("content");
                        String link = noticeListObject.optString("link");

                        String open_time = "";
                        String above_btn_txt = "";
                        String btn_txt = "";
                        String btn2_txt = "";
                        String btn2_link = "";
                        String background_image_link = "";
                        String themeColor = "";
                        // Extra notice settings arrive as a list of {"kv":"key=value"} objects,
                        // and every optional field stays an empty string when its key is absent.
                        if(noticeListObject.has("params")) {
                            JSONArray array = noticeListObject.getJSONArray("params");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                String kv = object.getString("kv");
                                // Only the first '=' splits key from value, so "btn1_txt=Play=Now"
                                // gives key "btn1_txt" and value "Play=Now"; entries without '='
                                // are skipped.
                                int splitIndex = kv.indexOf("=");
                                if (splitIndex < 0) {
                                    continue;
                                }
                                String k = kv.substring(0, splitIndex);
                                String v = kv.substring(splitIndex + 1);

                                // The checks are separate ifs, but each key matches at most one of
                                // them; when a key repeats, the later entry wins.
                                if ("openTime".equals(k)) {
                                    open_time = v;
                                }
                                if ("above_btn_txt".equals(k)) {
                                    above_btn_txt = v;
                                }
                                // "btn_txt" and "btn1_txt" fill the same field, and whichever
                                // comes last wins.
                                if ("btn_txt".equals(k) || "btn1_txt".equals(k)) {
                                    btn_txt = v;
                                }
                                // "btn1_link" overrides the top-level "link" read above.
                                if ("btn1_link".equals(k)) {
                                    link = v;
                                }
                                if ("btn2_txt".equals(k)) {
                                    btn2_txt = v;
                                }
                                if ("btn2_link".equals(k)) {
                                    btn2_link = v;
                                }
                                if ("background_image_link".equals(k)) {
                                    background_image_link = v;
                                }
                                if ("themeColor".equals(k)) {
                                    themeColor = v;
                                }

                            }
                        }
                        noticeListData = new NoticeListData(title, content, link, open_time,above_btn_txt,btn_txt,btn2_txt,btn2_link);
                        // These two fields are not constructor arguments, so they are set directly
                        // after construction.
                        noticeListData.background_image_link = background_image_link;
                        noticeListData.themeColor = themeColor;
                        LogUtil.i("OnlineParams noticeListData:" + noticeListData);
                    }

                } catch (JSONException localJSONException) {

                }
            }

            if (sdkParamsJson.has("notification_permission")) {
                try {
                    //   {"sdk_params":{"notification_permission":[{"notification_permission":true}]}}
                    // {"sdk_params":{"notification_permission":[{"notification_permission":false}]}}
                    JSONArray notificationArray = sdkParamsJson.getJSONArray("notification_permission");
                    // As with the notice list, only the first element is read, and an empty array
                    // ends this section in the catch.
                    JSONObject noticeObject = notificationArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson notification_permission:" + noticeObject);

                    if (noticeObject != null) {
                        // getBoolean throws when the key is missing or not a boolean; the catch
                        // then leaves notification at its previous value.
                        boolean isOpen = noticeObject.getBoolean("notification_permission");
                        notification = new Notification(isOpen);

                        LogUtil.i("OnlineParams notification_permission:" + notification);
                    }

                } catch (JSONException localJSONException) {

                }
            }

            if (sdkParamsJson.has("fbEventFliter")) {
                try {
                    // {"sdk_params":{"fbEventFliter":[{"fliterAll":"0","events":"af_europe_purchase_first;af_region_purchase_first;af_purchase"}]}}

                    JSONArray fbEventFliterArray = sdkParamsJson.getJSONArray("fbEventFliter");
                    // Only the first element is read; its "fliterAll" and ';'-separated "events"
                    // string go straight to the FbEventFliter constructor.
                    JSONObject fbEventFliterObject = fbEventFliterArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson fbEventFliter:" + fbEventFliterObject);
                    if (fbEventFliterObject != null) {
                        String fliterAll = fbEventFliterObject.optString("fliterAll");
                        String events = fbEventFliterObject.optString("events");
                        fbEventFliter = new FbEventFliter(fliterAll, events);
                        LogUtil.i("OnlineParams fbEventFliter:" + fbEventFliter);
                    }

                } catch (JSONException localJSONException) {

                }
            }



            // This block reads only "attributeInit"; SwitchingAddiction reads the "addiction" part
            // of the same "switching" object separately.
            if (sdkParamsJson.has("switching")) {

                // {"attributeInit": [{"attributeInit": "0"}]}
                try {
                    JSONObject switchObject = sdkParamsJson.getJSONObject("switching");
                    LogUtil.i("OnlineParams switching:" + switchObject);

                    // The length check avoids the exception getJSONObject(0) throws on an empty
                    // array, so attributeInit stays unchanged and may still be null.
                    if (switchObject.has("attributeInit") && switchObject.getJSONArray("attributeInit").length() > 0) {
                        JSONArray attributeInitJSONArray = switchObject.getJSONArray("attributeInit");
                        JSONObject attributeInitJSONObject = attributeInitJSONArray.getJSONObject(0);

                        String attributeInitValue = attributeInitJSONObject.optString("attributeInit");
                        attributeInit = new AttributeInit(attributeInitValue);


                    }
                    LogUtil.i("OnlineParams attributeInit:" + attributeInit);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if(sdkParamsJson.has("cn_sdk_params")){
                // optJSONArray gives null when the value is not an array, so this block skips
                // instead of throwing. An element that is not an object still throws out of the
                // method, because this block has no catch.
                JSONArray cnSdkParamArray = sdkParamsJson.optJSONArray("cn_sdk_params");
                if(cnSdkParamArray!=null && cnSdkParamArray.length()>0){
                    cnSDKParamObject = cnSdkParamArray.getJSONObject(0);
                }
            }

        }
    }

    public JSONObject getCnSDKParamObject() {
        return cnSDKParamObject;
    }

    /**
     * An inner (non-static) class, so each instance is tied to the OnlineParams that created it;
     * its private constructor is reachable only from the outer class.
     */
    public class LoginParams implements IPublic {
        private String priorityLoginType;

        private boolean showRewarded;

        private String pasteboardGiftCode;


        private LoginParams(String priorityLoginType, boolean showRewarded, String pasteboardGiftCode) {
            this.priorityLoginType = priorityLoginType;
            this.showRewarded = showRewarded;
            this.pasteboardGiftCode = pasteboardGiftCode;
        }

        public String getPriorityLoginType() {
            return priorityLoginType;
        }

        public boolean isShowRewarded() {
            return showRewarded;
        }

        public String getPasteboardGiftCode() {
            return pasteboardGiftCode;
        }

        @Override
        public String toString() {
            return "LoginParams{" +
                    "priorityLoginType=" + priorityLoginType +
                    ", showRewarded=" + showRewarded +
                    ", pasteboardGiftCode='" + pasteboardGiftCode + '\'' +
                    '}';
        }
    }

    /**
     * Fields are package-private so parseJsonInfo can set the two extras after construction; only
     * the getters are public.
     */
    public class NoticeListData implements IPublic {
        String title;
        String content;
        String link;
        String openTime;

        String above_btn_txt;
        String btn_txt;
        String btn2_txt;
        String btn2_link;

        String background_image_link;
        String themeColor;
        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public String getOpenTime() {
            return openTime;
        }

        public String getAbove_btn_txt() {
            return above_btn_txt;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getBtn2_txt() {
            return btn2_txt;
        }

        public String getBtn2_link() {
            return btn2_link;
        }

        public String getBackground_image_link() {
            return background_image_link;
        }

        public String getThemeColor() {
            return themeColor;
        }


        public NoticeListData(String title, String content, String link,String openTime,String above_btn_txt,String btn_txt,String btn2_txt,String btn2_link) {
            this.title = title;
            this.content = content;
            this.link = link;
            this.openTime = openTime;
            this.above_btn_txt = above_btn_txt;
            this.btn_txt = btn_txt;
            this.btn2_txt = btn2_txt;
            this.btn2_link = btn2_link;
        }

        @Override
        public String toString() {
            return "NoticeListData{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", link='" + link + '\'' +
                    ", openTime='" + openTime + '\'' +
                    ", above_btn_txt='" + above_btn_txt + '\'' +
                    ", btn_txt='" + btn_txt + '\'' +
                    ", btn2_txt='" + btn2_txt + '\'' +
                    ", btn2_link='" + btn2_link + '\'' +
                    ", background_image_link='" + background_image_link + '\'' +
                    ", themeColor='" + themeColor + '\'' +
                    '}';
        }


    }

    public class Notification implements IPublic {
        private boolean isOpen;

        public Notification(boolean isOpen) {
            this.isOpen = isOpen;
        }

        public boolean isOpen() {
            return isOpen;
        }

        @Override
        public String toString() {
            return "Notification{" +
                    "isOpen=" + isOpen +
                    '}';
        }
    }

    public class FbEventFliter implements IPublic {
        private boolean fliterAll;

        private String[] events;

        public FbEventFliter(String fliterAll, String events) {
            // Only the exact string "1" filters all events; "0" or any other value gives false.
            this.fliterAll = "1".equals(fliterAll);

            // split drops trailing empty strings, so "a;b;" yields ["a","b"], while a missing
            // "events" key reaches here as an empty string and yields one empty entry.
            this.events = events.split(";");
        }

        public boolean isFliterAll() {
            return fliterAll;
        }

        public String[] getEvents() {
            return events;
        }

        @Override
        public String toString() {
            return "FbEventFliter{" +
                    ", fliterAll=" + fliterAll +
                    ", events=" + Arrays.toString(events) +
                    '}';
        }
    }

    public class AttributeInit implements IPublic {

        private boolean attributeInit = true;


        public AttributeInit(String attributeInit) {
            // Only the exact string "0" disables attribution; any other value, including a missing
            // key read by optString, gives true.
            this.attributeInit = !"0".equals(attributeInit);
        }

        public boolean isAttributeInit() {
            return attributeInit;
        }

        @Override
        public String toString() {
            return "AttributeInit{" +
                    "attributeInit=" + attributeInit +
                    '}';
        }
    }


    /**
     * The output omits rootJson and cnSDKParamObject, so logs built from it do not show those two.
     */
    @Override
    public String toString() {
        return "OnlineParams{" +
                "sdkParamsJson=" + sdkParamsJson +
                ", loginParams=" + loginParams +
                ", noticeListData=" + noticeListData +
                ", notification=" + notification +
                ", fbEventFliter=" + fbEventFliter +
                ", attributeInit=" + attributeInit +
                '}';
    }
}
