/*
 * Parses a JSON string into an announcement that tells the caller either to open a shop page or to
 * download files, then rejects it unless the two parts agree. The static parse fills the object,
 * passes the optional shop_info object to ShopInfo.parse and each download_files element to
 * DownloadFileBean.parse, and runs checkInfoVAlidate last. Any parse or validation failure makes
 * parse return null rather than throw. Constructors are private, so parse is the only way to
 * create instances, and getDownloadFileInfo later picks one file entry by its type.
 */
package com.valderia.announcement.inner;

import com.IPublic;
import com.valderia.core.utils.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementInfo implements IPublic
{
    /**
     * Compared against METHOD_SHOP and METHOD_DOWN during validation; any other value makes parse
     * return null.
     */
    private String method;
    private ShopInfo shop_info;
    private String message_url;
    /**
     * The false default never survives a successful parse, because is_mandatory is a required key
     * that parse always reads.
     */
    private boolean is_mandatory = false;
    /**
     * Starts empty so parse can append to it; entries that failed to parse are skipped, never
     * stored as null.
     */
    private List<DownloadFileBean> download_files = new ArrayList<DownloadFileBean>();



    public static final String METHOD_SHOP = "SHOP";
    public static final String METHOD_DOWN = "DOWNLOAD";

    private AnnouncementInfo() {
        super();
    }

    public static class DownloadFileBean
    {
        public static final String TYPE_APK = "APK";
        public static final String TYPE_OBB = "OBB";

        private String type;
        private String url;
        private String md5;
        /**
         * Returns null for a null object or when any of type, url or md5 is missing, since all
         * three are read with getString; callers must drop null results.
         */
        public static DownloadFileBean parse(JSONObject jobj) {
            DownloadFileBean info = null;
            try {
                if (jobj != null) {
                    info = new DownloadFileBean();
                    info.type = jobj.getString("type");
                    info.url = jobj.getString("url");
                    info.md5 = jobj.getString("md5");
                }
            } catch (JSONException e) {
                // Discards the partly filled bean so a half-read entry is never returned.
                info = null;
                e.printStackTrace();
            }
            return info;
        }
        private DownloadFileBean() {
            super();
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

    public static class  ShopInfo
    {
        String type;
        String url;
        /**
         * Starts empty so a missing package_name leaves "" rather than null.
         */
        String package_name = "";
        /**
         * type and url are required and make the whole ShopInfo null if absent, while package_name
         * is optional.
         */
        public static ShopInfo parse(JSONObject jobj) {
            ShopInfo shop = null;
            try
            {
                if (jobj != null) {
                    shop = new ShopInfo();
                    shop.type = jobj.getString("type");
                    shop.url = jobj.getString("url");
                    // optString falls back to the current field value, the empty string, when the
                    // key is absent.
                    shop.package_name = jobj.optString("package_name", shop.package_name);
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

        @Override
        public String toString() {
            return "ShopInfo{" +
                    "type='" + type + '\'' +
                    ", url='" + url + '\'' +
                    ", package_name='" + package_name + '\'' +
                    '}';
        }

        private ShopInfo() {
            super();
        }
    }

    /**
     * Required keys are method, message_url, is_mandatory and download_files, while shop_info may
     * be absent. Example: method SHOP with shop_info {type, url} and an empty download_files array
     * passes, but the same payload without shop_info fails validation and returns null.
     */
    public static AnnouncementInfo parse(String info)
    {
        AnnouncementInfo apkUpdateInfo = null;
        try {
            apkUpdateInfo = new AnnouncementInfo();
            JSONObject jsonObject = new JSONObject(info);
            apkUpdateInfo.method = jsonObject.getString("method");
            // optJSONObject yields null for a missing or non-object shop_info, which
            // ShopInfo.parse turns into a null field instead of an exception.
            apkUpdateInfo.shop_info = ShopInfo.parse(jsonObject.optJSONObject("shop_info"));
            apkUpdateInfo.message_url = jsonObject.getString("message_url");
            apkUpdateInfo.is_mandatory = jsonObject.getBoolean("is_mandatory");

            JSONArray jsonArray = jsonObject.getJSONArray("download_files");
            if (null != jsonArray) {
                int lenght = jsonArray.length();
                for (int i = 0; i < lenght; i++) {
                    // getJSONObject throws for an element that is not an object, which aborts the
                    // whole parse through the catch below.
                    DownloadFileBean item = DownloadFileBean.parse(jsonArray.getJSONObject(i));
                    if (null != item) {
                        apkUpdateInfo.download_files.add(item);
                    }
                }
            }

            //业务逻辑校验
            if (!apkUpdateInfo.checkInfoVAlidate()) {
                // Validation runs only after every field is filled, since it reads method,
                // shop_info and download_files.
                return null;
            }
        } catch (Exception e) {
            // Catching Exception covers JSONException and runtime failures alike, so callers only
            // ever get a validated object or null.
            e.printStackTrace();
            apkUpdateInfo = null;
        }
        return apkUpdateInfo;
    }


    public String getMethod() {
        return method;
    }

    public ShopInfo getShop_info() {
        return shop_info;
    }

    public String getMessage_url() {
        return message_url;
    }

    public boolean isIs_mandatory() {
        return is_mandatory;
    }

    public List<DownloadFileBean> getDownload_files() {
        return download_files;
    }

    public void setDownload_files(List<DownloadFileBean> download_files) {
        this.download_files = download_files;
    }

    @Override
    public String toString() {
        return "ApkUpdateInfo{" +
                "method='" + method + '\'' +
                ", shop_info='" + shop_info + '\'' +
                ", message_url='" + message_url + '\'' +
                ", is_mandatory=" + is_mandatory +
                ", download_files=" + download_files +
                '}';
    }

    /**
     * 根据文件类型[APK,OBB]获取下载文件信息
     */
    public DownloadFileBean getDownloadFileInfo(String type)
    {
        // A null or blank type matches nothing and returns null before the loop.
        if (StringUtil.isBlank(type)) {
            return null;
        }
        // Returns the first entry whose type equals the argument exactly and case-sensitively, so
        // with two APK entries only the first is reachable.
        for (DownloadFileBean downloadFile : download_files) {
            if (type.equals(downloadFile.getType())) {
                return downloadFile;
            }
        }
        return null;
    }

    /*如果返回信息不满足以下要求，则认为参数设置错误：
     *1. method为SHOP，则shop_info不能为空
     *2. method为DOWNLOAD，则download_files中必须包含“APK”类型
     * */

    private boolean checkInfoVAlidate()
    {
        //业务逻辑校验

        if (METHOD_DOWN.equals(method)) { // 是文件下载
            //download_files中必须包含“APK”字段
            for (DownloadFileBean item : download_files) {
                // One APK entry is enough. For example, [OBB, APK] passes, while [OBB] alone
                // fails.
                if (DownloadFileBean.TYPE_APK.equals(item.type)) {
                    return true;
                }
            }
        } else if (METHOD_SHOP.equals(method)) {
            if (shop_info != null) {
                return true;
            }
        }


        // Reached for DOWNLOAD without an APK entry, for SHOP without shop_info, and for any other
        // method value.
        return false;
    }



}
