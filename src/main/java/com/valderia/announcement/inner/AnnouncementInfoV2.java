/*
 * Parses the second announcement format, which describes a dialog (its text, image, link and
 * button, and whether touching outside cancels it) plus nested update instructions and optional
 * open and close time settings. AnnouncementInfoV2.parse reads the top-level keys and hands
 * update_info to UpdateInfo.parse, which in turn uses ShopInfo.parse and DownloadFileBean.parse.
 * It also hands the two time objects to OpenOrCloseTimeConfig.parse. checkInfoValidate then
 * applies the update rules only to dialogs whose type is not NORMAL, and any exception or failed
 * check makes parse return null. Every class here has public constructors and setters, so
 * instances can also be assembled by hand, and those are never validated.
 */
package com.valderia.announcement.inner;

import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementInfoV2
{
    /**
     * A NORMAL type skips update validation, while UPDATE and any other value are checked against
     * updateInfo.
     */
    public static final String DIALOG_TYPE_NORMAL = "NORMAL" ;
    public static final String DIALOG_TYPE_UPDATE = "UPDATE" ;
    public static final String METHOD_SHOP = "SHOP";
    public static final String METHOD_DOWN = "DOWNLOAD";
    public static final String DISPLAY_MODULE_GAME = "GAME";
    public static final String DISPLAY_MODULE_SDK = "SDK";


    private String uniqueId;//唯一id
    private String type;//弹窗类型
    /**
     * Comes from the integer cancelable key: exactly 1 gives true, and any other number gives
     * false.
     */
    private boolean cancelable;//点击窗口外面是否取消窗口
    private String displayMethod;//显示方式
    private String displayModule;//渠道公告模块
    private String lang;//语言
    private String title;//标题
    private String content;//内容
    private String imageUrl;//图片链接
    private String webUrl;//跳转链接
    private String btnTitle;//按钮标题
    private UpdateInfo updateInfo;//更新信息

    /**
     * Null when the key is absent or not an object; see OpenOrCloseTimeConfig.parse for partly
     * filled objects.
     */
    private OpenOrCloseTimeConfig openTimeConfig;//开启时间配置
    private OpenOrCloseTimeConfig closeTimeConfig;//关闭时间配置

    public AnnouncementInfoV2() {
        super();
    }

    @Override
    public String toString() {
        return "ApkUpdateInfoV2{" +
                "uniqueId='" + uniqueId + '\'' +
                ", type='" + type + '\'' +
                ", cancelable=" + cancelable +
                ", displayMethod='" + displayMethod + '\'' +
                ", displayModule='" + displayModule + '\'' +
                ", lang='" + lang + '\'' +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", webUrl='" + webUrl + '\'' +
                ", btnTitle='" + btnTitle + '\'' +
                ", updateInfo=" + updateInfo +
                '}';
    }

    /**
     * Every top-level key except openTimeConfig and closeTimeConfig is required, and a missing one
     * throws inside the try so the method returns null. Example: a payload with type NORMAL but no
     * update_info still returns null, because getJSONObject throws before validation is reached.
     */
    public static AnnouncementInfoV2 parse(String info)
    {
        AnnouncementInfoV2 infoV2 = null;

        try {
            infoV2 = new AnnouncementInfoV2();
            JSONObject jsonObject = new JSONObject(info);
            infoV2.uniqueId = jsonObject.getString("unique_id");
            infoV2.type = jsonObject.getString("type");
            int cancelable = jsonObject.getInt("cancelable");
            // Example: cancelable 1 gives true, while 0 or 2 both give false.
            infoV2.cancelable = cancelable == 1 ? true : false;
            infoV2.displayMethod = jsonObject.getString("display_method");
            infoV2.displayModule = jsonObject.getString("display_module");
            infoV2.lang = jsonObject.getString("lang");
            infoV2.title = jsonObject.getString("title");
            infoV2.content = jsonObject.getString("content");
            infoV2.imageUrl = jsonObject.getString("image_url");
            infoV2.webUrl = jsonObject.getString("webview_url");
            infoV2.btnTitle = jsonObject.getString("button_title");
            // update_info must be present. If its nested content fails, UpdateInfo.parse returns
            // null and the field stays null.
            infoV2.updateInfo = UpdateInfo.parse(jsonObject.getJSONObject("update_info"));
            // These two keys are camel case, unlike the snake-case keys above, and they are
            // optional because optJSONObject returns null instead of throwing.
            infoV2.openTimeConfig = OpenOrCloseTimeConfig.parse(jsonObject.optJSONObject("openTimeConfig"));
            infoV2.closeTimeConfig = OpenOrCloseTimeConfig.parse(jsonObject.optJSONObject("closeTimeConfig"));
            // Validation runs last because it needs type and updateInfo already set.
            if(!infoV2.checkInfoValidate()){
                return null;
            }
        } catch (Exception e) {
            // Any exception, including one raised inside checkInfoValidate, ends here, so parse
            // returns either a validated object or null.
            e.printStackTrace();
            infoV2 = null;
        }

        return infoV2;
    }

    /*更新弹窗的返回信息不满足以下要求，则认为参数设置错误：
     *1. method为SHOP，则shop_info不能为空
     *2. method为DOWNLOAD，则download_files中必须包含“APK”类型
     * */

    private boolean checkInfoValidate(){
        //不是更新弹窗不用验证更新版本相关的字段
        if(type.equals(DIALOG_TYPE_NORMAL)){
            // NORMAL dialogs pass whatever updateInfo holds. type cannot be missing here because
            // getString has already required it.
            return true;
        }
        //业务逻辑校验

        if (METHOD_DOWN.equals(updateInfo.method)) { // 是文件下载
            //download_files中必须包含“APK”字段
            for (DownloadFileBean item : updateInfo.download_files) {
                // One APK entry is enough. For example, an UPDATE dialog with method DOWNLOAD and
                // files [OBB, APK] passes, while [OBB] alone returns false.
                if (DownloadFileBean.TYPE_APK.equals(item.type)) {
                    return true;
                }
            }
        } else if (METHOD_SHOP.equals(updateInfo.method)) {
            // For SHOP only the presence of shopInfo matters, and download_files content is
            // ignored.
            if (updateInfo.shopInfo != null) {
                return true;
            }
        }

        // Also reached when updateInfo.method is neither SHOP nor DOWNLOAD.
        return false;
    }


    public String getUniqueId() {
        return uniqueId;
    }

    public String getType() {
        return type;
    }

    public boolean getCancelable() {
        return cancelable;
    }

    public String getDisplayMethod() {
        return displayMethod;
    }

    public String getDisplayModule() {
        return displayModule;
    }

    public String getLang() {
        return lang;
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

    /**
     * Setters change fields after parse without running checkInfoValidate again, so a hand-set
     * type or updateInfo is never checked.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setDisplayMethod(String displayMethod) {
        this.displayMethod = displayMethod;
    }

    public void setDisplayModule(String displayModule) {
        this.displayModule = displayModule;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public void setBtnTitle(String btnTitle) {
        this.btnTitle = btnTitle;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public OpenOrCloseTimeConfig getOpenTimeConfig() {
        return openTimeConfig;
    }

    public void setOpenTimeConfig(OpenOrCloseTimeConfig openTimeConfig) {
        this.openTimeConfig = openTimeConfig;
    }

    public OpenOrCloseTimeConfig getCloseTimeConfig() {
        return closeTimeConfig;
    }

    public void setCloseTimeConfig(OpenOrCloseTimeConfig closeTimeConfig) {
        this.closeTimeConfig = closeTimeConfig;
    }

    /**
     * Holds an enable flag and a time value read as plain numbers; nothing in this class
     * interprets them, so their meaning is up to callers.
     */
    public static class OpenOrCloseTimeConfig{
        private int enable;
        private long time;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        /**
         * Returns null only for a null object, and missing keys are swallowed. If enable is
         * missing, both fields stay 0. If enable is present but time is missing, enable keeps its
         * value and time stays 0; for example, {"enable":1} yields enable=1, time=0.
         */
        public static OpenOrCloseTimeConfig parse(JSONObject jsonObject){
            if(jsonObject == null){
                return null;
            }

            OpenOrCloseTimeConfig config = new OpenOrCloseTimeConfig();
            try {
                // enable is read first, so a missing enable skips reading time entirely.
                config.enable = jsonObject.getInt("enable");
                config.time = jsonObject.getLong("time");
            } catch (JSONException ignore) {
            }

            return config;
        }

        @Override
        public String toString() {
            return "OpenOrCloseConfig{" +
                    "enable=" + enable +
                    ", time=" + time +
                    '}';
        }
    }

    /**
     * method, shop_info and download_files are all required here, unlike the first-format parse
     * where shop_info may be absent.
     */
    public static class UpdateInfo{
        private String method;
        private ShopInfo shopInfo;
        private List<DownloadFileBean> download_files = new ArrayList<DownloadFileBean>();

        /**
         * Returns null for a null object or for any JSONException, such as a missing method,
         * shop_info or download_files key.
         */
        public static UpdateInfo parse(JSONObject jsonObject) {
            UpdateInfo info = null;
            try {
                if (jsonObject != null) {
                    info = new UpdateInfo();
                    info.method = jsonObject.getString("method");
                    // getJSONObject throws when shop_info is missing, which fails this whole
                    // UpdateInfo, so even a DOWNLOAD update must send a shop_info object. A
                    // present shop_info that lacks type or url only leaves shopInfo null.
                    info.shopInfo = ShopInfo.parse(jsonObject.getJSONObject("shop_info"));
                    JSONArray jsonArray = jsonObject.getJSONArray("download_files");
                    int lenght = jsonArray.length();
                    for (int i = 0; i < lenght; i++) {
                        // Entries missing type, url or md5 come back null and are skipped, while a
                        // non-object element throws and fails the whole UpdateInfo.
                        DownloadFileBean item = DownloadFileBean.parse(jsonArray.getJSONObject(i));
                        if (null != item) {
                            info.download_files.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                info = null;
                e.printStackTrace();
            }
            return info;
        }

        public String getMethod() {
            return method;
        }

        public ShopInfo getShopInfo() {
            return shopInfo;
        }

        public List<DownloadFileBean> getDownload_files() {
            return download_files;
        }

        public void setMethod(String method) {
            this.method = method;
        }

        public void setShopInfo(ShopInfo shopInfo) {
            this.shopInfo = shopInfo;
        }

        public void setDownload_files(List<DownloadFileBean> download_files) {
            this.download_files = download_files;
        }

        /**
         * 根据文件类型[APK,OBB]获取下载文件信息
         */
        public DownloadFileBean getDownloadFileInfo(String type)
        {
            // A null or blank type returns null immediately.
            if (StringUtil.isBlank(type)) {
                return null;
            }
            // The match is exact and case-sensitive, and the first matching entry wins when
            // several share a type.
            for (DownloadFileBean downloadFile : download_files) {
                if (type.equals(downloadFile.getType())) {
                    return downloadFile;
                }
            }
            return null;
        }
    }



    /**
     * Reads the same JSON shape as the first-format bean, but its public constructor and setters
     * let callers build entries directly.
     */
    public static class DownloadFileBean
    {
        public static final String TYPE_APK = "APK";
        public static final String TYPE_OBB = "OBB";

        private String type;
        private String url;
        private String md5;
        public DownloadFileBean() {
            super();
        }

        /**
         * type, url and md5 are all required, and a missing one returns null instead of a partial
         * bean.
         */
        public static DownloadFileBean parse(JSONObject jsonObject) {
            DownloadFileBean info = null;
            try {
                if (jsonObject != null) {
                    info = new DownloadFileBean();
                    info.type = jsonObject.getString("type");
                    info.url = jsonObject.getString("url");
                    info.md5 = jsonObject.getString("md5");
                }
            } catch (JSONException e) {
                info = null;
                e.printStackTrace();
            }
            return info;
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

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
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
     * package_name starts empty so a missing key leaves "" rather than null.
     */
    public static class  ShopInfo
    {
        String type;
        String url;
        String package_name = "";
        public ShopInfo() {
            super();
        }

        /**
         * type and url are required, and package_name falls back to its current value, the empty
         * string.
         */
        public static ShopInfo parse(JSONObject jsonObject) {
            ShopInfo shop = null;
            try
            {
                if (jsonObject != null) {
                    shop = new ShopInfo();
                    shop.type = jsonObject.getString("type");
                    shop.url = jsonObject.getString("url");
                    shop.package_name = jsonObject.optString("package_name", shop.package_name);
                }
            }
            catch (JSONException e)
            {
                shop = null;
                e.printStackTrace();
            }
            return shop;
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

        public void setUrl(String url) {
            this.url = url;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setType(String type) {
            this.type = type;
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
