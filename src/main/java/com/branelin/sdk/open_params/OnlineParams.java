/*
 * Holds online configuration for the login screen, a notice popup and the notification permission
 * flag, all parsed from one server JSON object. A single shared instance is reached through
 * getInstance. parseJsonInfo fills or replaces each part, and the getters return whatever the last
 * parse left. Before any parse, the login settings hold a default of Unknow, false and an empty
 * gift code, while the notice and the notification are null. A key absent from a later payload
 * leaves the earlier value in place.
 */
package com.branelin.sdk.open_params;

import com.IPublic;
import com.valderia.core.utils.LogUtil;
import com.branelin.authcore.BranelinSDKAccountType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is created when getInstance first touches the nested holder class, and the JVM's
 * class initialization makes that creation happen only once.
 */
@Deprecated
public class OnlineParams implements IPublic{

    /**
     * Replaced only by a successful loginui_config parse, so getLoginParams never returns null.
     */
    private  LoginParams loginParams = new LoginParams(BranelinSDKAccountType.Unknow,false,"");
    /**
     * Null until a payload with a noticeList key is parsed, and likewise for notification below.
     */
    private NoticeListData noticeListData;
    private Notification notification;

    private OnlineParams() {
    }

    public static OnlineParams getInstance(){
        return Instance.instance;
    }

    private static class Instance{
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

    /**
     * Handles the three keys independently and in order. If one section throws, the sections
     * parsed before it keep their new values and the later ones are skipped. A present key with
     * the wrong type, or an empty array, raises JSONException.
     */
    public void parseJsonInfo(JSONObject sdkParamsJson) throws JSONException {

        if (sdkParamsJson.has("loginui_config")) {
            JSONObject loginuiConfigJson = sdkParamsJson.getJSONObject("loginui_config");

            String priorityLoginType = loginuiConfigJson.optString("priorityLoginType");

            String showRewarded = loginuiConfigJson.optString("showRewarded");

            String pasteboardGiftCode = loginuiConfigJson.optString("pasteboardGiftCode");

            // The type text is uppercased before parse sees it. showRewarded is true only for the
            // exact string "1", so "true" gives false. Missing fields arrive as empty strings from
            // optString.
            loginParams = new LoginParams(BranelinSDKAccountType.parse(priorityLoginType.toUpperCase()), "1".equals(showRewarded),pasteboardGiftCode);

            LogUtil.i( "OnlineParams loginui_config:" + loginParams);
        }

        if (sdkParamsJson.has("noticeList")){
            JSONArray noticeListJsonArray = sdkParamsJson.getJSONArray("noticeList");
            // Only the first notice is read, and further elements are ignored.
            JSONObject noticeListJson = noticeListJsonArray.getJSONObject(0);
            LogUtil.i( "OnlineParams sdkParamsJson noticeList:" + noticeListJson);
            if (noticeListJson != null){

                String title  = noticeListJson.optString("title");
                String content  = noticeListJson.optString("content");
                String link  = noticeListJson.optString("link");

                // These stay empty when params is missing or holds no matching key.
                String openTime = "";
                String above_btn_txt = "";
                String btn_txt = "";

                if (noticeListJson.has("params")){
                    JSONArray paramsJsonArray = noticeListJson.getJSONArray("params");
                    for (int i = 0; i < paramsJsonArray.length(); i++) {
                        JSONObject paramsJson = paramsJsonArray.getJSONObject(i);
                        // An entry without kv throws and aborts the whole parse.
                        String kv = paramsJson.getString("kv");
                        // For "btn_txt=OK" this gives two parts, so the entry is kept. "a=b=c"
                        // gives three parts and "openTime=" gives one, since split drops trailing
                        // empty strings, so both are skipped.
                        String [] kvArry = kv.split("=");
                        if (kvArry.length == 2){
                            // A key repeated in params keeps its last value.
                            if ("openTime".equals(kvArry[0])){
                                openTime = kvArry[1];
                            }

                            if ("above_btn_txt".equals(kvArry[0])){
                                above_btn_txt = kvArry[1];
                            }

                            if ("btn_txt".equals(kvArry[0])){
                                btn_txt =  kvArry[1];

                            }

                        }
                    }

                }

                noticeListData = new NoticeListData( title,   content,   link,   openTime,   above_btn_txt,   btn_txt);
                LogUtil.i( "OnlineParams noticeListData:" + noticeListData);
            }

        }


        if (sdkParamsJson.has("notification_permission")){
            JSONArray notification_permissionJsonArray = sdkParamsJson.getJSONArray("notification_permission");
            JSONObject notificationJson = notification_permissionJsonArray.getJSONObject(0);
            LogUtil.i( "OnlineParams sdkParamsJson notification_permission:" + notificationJson);
            if (notificationJson != null){
                // getBoolean also accepts the strings "true" and "false", and a missing key
                // throws.
                this.notification = new Notification(notificationJson.getBoolean("notification_permission"));
                LogUtil.i( "OnlineParams notification_permission:" +  this.notification );
            }

        }

    }

    /**
     * A non-static inner class with a private constructor, so only OnlineParams creates it, and
     * each instance keeps a reference to its outer object.
     */
    public class LoginParams implements IPublic {

        private BranelinSDKAccountType priorityLoginType;

        private boolean showRewarded;
        private String pasteboardGiftCode;

        private LoginParams(BranelinSDKAccountType priorityLoginType,boolean showRewarded,String pasteboardGiftCode ) {
            this.priorityLoginType = priorityLoginType;
            this.showRewarded = showRewarded;
            this.pasteboardGiftCode = pasteboardGiftCode;
        }

        public BranelinSDKAccountType getPriorityLoginType() {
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
     * Values come from the first noticeList entry. The last three are empty strings unless they
     * are set through kv pairs in params.
     */
    public class NoticeListData implements IPublic{
        String title;
        String content;
        String link;
        String openTime;
        String above_btn_txt;
        String btn_txt;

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

        public NoticeListData(String title, String content, String link, String openTime, String above_btn_txt, String btn_txt) {
            this.title = title;
            this.content = content;
            this.link = link;
            this.openTime = openTime;
            this.above_btn_txt = above_btn_txt;
            this.btn_txt = btn_txt;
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
                    '}';
        }
    }

    /**
     * isOpen holds the notification_permission boolean from the first element of that array.
     */
    public class Notification implements IPublic{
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

}
