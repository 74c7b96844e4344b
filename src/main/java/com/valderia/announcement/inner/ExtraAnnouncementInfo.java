/*
 * Turns an announcement JSON string into a value object holding display settings and update
 * details; every constructor is private, so objects come only from the static parse methods.
 * ExtraAnnouncementInfo.parse reads the top-level fields and hands update_info to
 * UpdateInfo.parse. UpdateInfo.parse in turn builds a ShopInfo from shop_info and a
 * DownloadFileBean for each download_files entry. A parsed result is kept only if its update
 * method is backed by usable data. Every failure path returns null rather than throwing, so
 * callers must null-check the result.
 */
package com.valderia.announcement.inner;

import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtraAnnouncementInfo {
    /**
     * APK下载方式
     */
    public static final String METHOD_DOWN = "DOWNLOAD";
    /**
     * 跳转商店升级
     */
    public static final String METHOD_SHOP = "SHOP";
    /**
     * 公告的显示方式，图文
     */
    public static final String DISPLAY_IMG_TEXT = "IMGTEXT";
    /**
     * 公告的显示方式，WebView 显示
     */
    public static final String DISPLAY_WEB_VIEW = "WEBVIEW";
    /**
     * 是否可以跳过公告界面.
     */
    private boolean cancelable;
    /**
     * 公告的显示方式
     */
    private String displayMethod;
    /**
     * 公告的标题.
     */
    private String title;
    /**
     * 公告正文内容.
     */
    private String content;
    /**
     * 公告图片地址.
     */
    private String imageUrl;
    /**
     * 公告 WebView 地址.
     */
    private String webUrl;
    /**
     * 按钮显示文字.
     */
    private String btnTitle;
    /**
     * 下载信息.
     */
    private UpdateInfo updateInfo;

    private ExtraAnnouncementInfo() {
    }

    /**
     * Required keys are read with getInt, getString and getJSONObject, so a missing or mistyped
     * key throws JSONException and the method returns null. cancelable is true only for the exact
     * value 1, so 0 and 2 both mean false. Because the catch covers every exception, a null
     * UpdateInfo, for example when shop_info is absent, reaches checkInfoValidate and also ends in
     * null.
     */
    public static ExtraAnnouncementInfo parse(String str) {
        try {
            ExtraAnnouncementInfo info = new ExtraAnnouncementInfo();
            JSONObject data = new JSONObject(str);
            info.cancelable = data.getInt("cancelable") == 1;
            info.displayMethod = data.getString("method");
            info.title = data.getString("title");
            info.content = data.getString("content");
            info.imageUrl = data.getString("image_url");
            info.webUrl = data.getString("webview_url");
            info.btnTitle = data.getString("button_title");
            info.updateInfo = UpdateInfo.parse(data.getJSONObject("update_info"));
            // Fully parsed data is still discarded when its update method cannot be carried out.
            if (info.checkInfoValidate()) {
                return info;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts DOWNLOAD only when at least one download file has type APK, accepts SHOP only when
     * shop_info parsed into a ShopInfo, and rejects any other method string. Example: method
     * DOWNLOAD with two OBB files finds no match and returns false, so parse yields null; adding
     * one APK entry makes it true. All comparisons are exact and case-sensitive.
     */
    private boolean checkInfoValidate() {
        if (METHOD_DOWN.equals(updateInfo.method)) {
            List<DownloadFileBean> downloadFiles = updateInfo.download_files;
            for (DownloadFileBean downloadFile : downloadFiles) {
                if (DownloadFileBean.TYPE_APK.equals(downloadFile.type)) {
                    return true;
                }
            }
        } else if (METHOD_SHOP.equals(updateInfo.method)) {
            return updateInfo.shopInfo != null;
        }
        return false;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public String getDisplayMethod() {
        return displayMethod;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getBtnTitle() {
        return btnTitle;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    @Override
    public String toString() {
        return "ExtraApkInfo{" +
                "cancelable=" + cancelable +
                ", displayMethod='" + displayMethod + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", btnTitle='" + btnTitle + '\'' +
                ", updateInfo=" + updateInfo +
                '}';
    }

    /**
     * One entry of download_files; type is matched against TYPE_APK or TYPE_OBB, while url and md5
     * are stored exactly as given.
     */
    public static class DownloadFileBean {
        /**
         * 游戏主包
         */
        public static final String TYPE_APK = "APK";
        /**
         * 游戏資料包
         */
        public static final String TYPE_OBB = "OBB";

        /**
         * 文件类型.
         */
        private String type;
        /**
         * 文件下载地址
         */
        private String url;
        /**
         * md5值
         */
        private String md5;

        private DownloadFileBean() {
        }

        /**
         * All three keys are required; a missing one logs the stack trace and returns null, which
         * UpdateInfo.parse treats as an entry to skip.
         */
        public static DownloadFileBean parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            try {
                DownloadFileBean downloadFilesBean = new DownloadFileBean();
                downloadFilesBean.type = object.getString("type");
                downloadFilesBean.url = object.getString("url");
                downloadFilesBean.md5 = object.getString("md5");
                return downloadFilesBean;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getMd5() {
            return md5;
        }

        @Override
        public String toString() {
            return "DownloadFilesBean{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    /**
     * download_files starts as an empty list, so it is never null, even when the array is empty or
     * every entry fails to parse.
     */
    public static class UpdateInfo {
        /**
         * 下载方式
         */
        private String method;
        /**
         * 商店跳转需要的信息
         */
        private ShopInfo shopInfo;
        /**
         * 下载文件相关信息列表
         */
        private List<DownloadFileBean> download_files = new ArrayList<>();

        private UpdateInfo() {
        }

        /**
         * shop_info and download_files are required keys, so if either is absent, or an array
         * element is not a JSON object, the whole parse returns null. A shop_info that is present
         * but lacks type or url only leaves shopInfo null. A malformed file entry is simply left
         * out, and the remaining entries keep their array order.
         */
        public static UpdateInfo parse(JSONObject jsonObject) {
            if (jsonObject != null) {
                try {
                    UpdateInfo updateInfo = new UpdateInfo();
                    updateInfo.method = jsonObject.getString("method");
                    updateInfo.shopInfo = ShopInfo.parse(jsonObject.getJSONObject("shop_info"));
                    JSONArray downloadFiles = jsonObject.getJSONArray("download_files");
                    int length = downloadFiles.length();
                    for (int i = 0; i < length; i++) {
                        DownloadFileBean parse = DownloadFileBean.parse(downloadFiles.getJSONObject(i));
                        if (parse != null) {
                            updateInfo.download_files.add(parse);
                        }
                    }
                    return updateInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        public String getMethod() {
            return method;
        }

        public ShopInfo getShopInfo() {
            return shopInfo;
        }

        /**
         * Returns the internal list itself, so changes a caller makes show up in later lookups and
         * validation.
         */
        public List<DownloadFileBean> getDownload_files() {
            return download_files;
        }

        /**
         * 按类型获取下载文件信息
         *
         * @param type 下载文件类型
         */
        public DownloadFileBean getDownloadFileInfo(String type) {
            // A blank type never matches. Otherwise the first file whose type equals the argument
            // exactly is returned, and null means no such file exists.
            if (StringUtil.isBlank(type)) {
                return null;
            }
            DownloadFileBean downloadInfo = null;
            for (DownloadFileBean downloadFile : download_files) {
                if (type.equals(downloadFile.getType())) {
                    downloadInfo = downloadFile;
                    break;
                }
            }
            return downloadInfo;
        }

        @Override
        public String toString() {
            return "UpdateInfo{" +
                    "method='" + method + '\'' +
                    ", shopInfo=" + shopInfo +
                    ", download_files=" + download_files +
                    '}';
        }
    }

    /**
     * Store-redirect details; the fields are public and can be changed after parsing.
     */
    public static class ShopInfo {
        public String type;
        public String url;
        public String package_name = "";

        private ShopInfo() {
        }

        public static ShopInfo parse(JSONObject object) {
            if (object == null) {
                return null;
            }
            try {
                ShopInfo shopInfo = new ShopInfo();
                shopInfo.type = object.getString("type");
                shopInfo.url = object.getString("url");
                // package_name is optional: when it is absent, the field keeps its empty-string
                // default instead of becoming null.
                shopInfo.package_name = object.optString("package_name", shopInfo.package_name);
                return shopInfo;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String getUrl() {
            return url;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getType() {
            return type;
        }

        @Override
        public String toString() {
            return "ShopInfo{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", package_name='" + package_name + '\'' +
                    '}';
        }
    }
}
