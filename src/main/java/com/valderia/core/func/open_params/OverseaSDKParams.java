/*
 * Builds and caches, on the first request, a view of the first "oversea_sdk_params" entry from
 * OnlineParams. That view holds the login logo URL, preferred login type, mobile login flag,
 * allowed login methods, default product id and share settings for three networks. While parsing
 * each share entry, it also starts downloading that entry's images through an ImageDownloader,
 * keyed by the URL's MD5 plus its extension. Values are read only once, so
 * OnlineParams.parseJsonInfo must run before the first getInstance call; later parses do not
 * update this object.
 */
package com.valderia.core.func.open_params;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.img.ImageDownloadBean;
import com.valderia.core.utils.img.ImageDownloader;
import com.valderia.core.utils.img.ImageDownloaderFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverseaSDKParams {
    private static OverseaSDKParams overseaSDKParams;
    private String login_logo_url;
    private String priorityLoginType;
    private boolean mobileLogin_enable;
    /**
     * Starts as an empty list so callers get a non-null list when the section is absent.
     */
    private List<String> limit_login_methods = new ArrayList<>();
    private String default_product_id;


    /**
     * Created in the constructor from the global context and used only while parsing share
     * configs.
     */
    private ImageDownloader mImageDownloader;

    /**
     * Each of these stays null when its "*_share_configs" key is absent.
     */
    private CommonShareConfig facebookShareConfig;
    private CommonShareConfig instagramShareConfig;
    private CommonShareConfig lineShareConfig;

    public String getLogin_logo_url() {
        return login_logo_url;
    }

    public boolean isMobileLogin_enable() {
        return mobileLogin_enable;
    }

    public String getPriorityLoginType() {
        return priorityLoginType;
    }

    public List<String> getLimit_login_methods() {
        return limit_login_methods;
    }

    public String getDefault_product_id() {
        return default_product_id;
    }

    public CommonShareConfig getFacebookShareConfig(){
        return facebookShareConfig;
    }

    public CommonShareConfig getInstagramShareConfig() {
        return instagramShareConfig;
    }

    public CommonShareConfig getLineShareConfig() {
        return lineShareConfig;
    }

    private OverseaSDKParams() {
        mImageDownloader = ImageDownloaderFactory.getInstance().create(GlobalContextHolder.get());
    }

    public static OverseaSDKParams getInstance() {
        // Creation is lazy and unlocked. The instance is stored before parsing, so a JSONException
        // midway leaves it with whatever fields were already set.
        if (overseaSDKParams == null) {
            overseaSDKParams = new OverseaSDKParams();

            JSONObject sdkParamsJson = OnlineParams.getInstance().getSdkParamsJson();
            if (sdkParamsJson.has("oversea_sdk_params")) {
                try {
                    JSONArray oversea_sdk_paramsArray = sdkParamsJson.getJSONArray("oversea_sdk_params");
                    // Only the first array element is used; an empty array throws into the catch,
                    // and the instance keeps its defaults.
                    JSONObject oversea_sdk_paramsObject = oversea_sdk_paramsArray.getJSONObject(0);
                    LogUtil.i("OnlineParams sdkParamsJson oversea_sdk_params:" + oversea_sdk_paramsObject);
                    if (oversea_sdk_paramsObject != null) {
                        overseaSDKParams.login_logo_url = oversea_sdk_paramsObject.optString("login_logo_url");
                        overseaSDKParams.priorityLoginType = oversea_sdk_paramsObject.optString("priorityLoginType");
                        overseaSDKParams.mobileLogin_enable = oversea_sdk_paramsObject.optBoolean("mobileLogin_enable");
                        String limit_login_methods_str = oversea_sdk_paramsObject.optString("limit_login_methods");
                        // The string is split on commas, so "google,facebook" becomes
                        // ["google","facebook"]. The list from Arrays.asList is fixed-size, so
                        // callers cannot add or remove entries.
                        if (!limit_login_methods_str.isEmpty()) {
                            overseaSDKParams.limit_login_methods = Arrays.asList(limit_login_methods_str.split(","));
                        }
                        overseaSDKParams.default_product_id = oversea_sdk_paramsObject.optString("default_product_id");
                        // The same method handles each network and picks the target field from the
                        // key name.
                        overseaSDKParams.parseCommonShareParams(oversea_sdk_paramsObject, "facebook_share_configs");
                        overseaSDKParams.parseCommonShareParams(oversea_sdk_paramsObject, "instagram_share_configs");
                        overseaSDKParams.parseCommonShareParams(oversea_sdk_paramsObject, "line_share_configs");
                    }
                } catch (JSONException localJSONException) {

                }

            }
        }
        return overseaSDKParams;
    }

    /**
     * Assigns a new CommonShareConfig to the field for shareKey as soon as the key holds an array.
     * A present but empty array therefore still yields a config with enable false and a null entry
     * list.
     */
    private void parseCommonShareParams(JSONObject oversea_sdk_paramsObject, String shareKey) {
        JSONArray shareConfigArray = oversea_sdk_paramsObject.optJSONArray(shareKey);
        if (shareConfigArray != null) {
            JSONObject shareConfigObject = shareConfigArray.optJSONObject(0);
            CommonShareConfig commonShareConfig = new CommonShareConfig();
            if (shareKey.equals("facebook_share_configs")) {
                overseaSDKParams.facebookShareConfig = commonShareConfig;
            } else if (shareKey.equals("instagram_share_configs")) {
                overseaSDKParams.instagramShareConfig = commonShareConfig;
            } else if (shareKey.equals("line_share_configs")) {
                overseaSDKParams.lineShareConfig = commonShareConfig;
            }
            if (shareConfigObject != null) {
                commonShareConfig.enable = shareConfigObject.optBoolean("enable");
                // entryConfigList stays null unless "entrance_config_list" is a non-empty array.
                JSONArray entryListArray = shareConfigObject.optJSONArray("entrance_config_list");
                if (entryListArray != null) {
                    if (entryListArray.length() > 0) {
                        List<ShareEntryConfig> entryConfigList = new ArrayList();
                        commonShareConfig.entryConfigList = entryConfigList;
                        for (int i = 0; i < entryListArray.length(); i++) {
                            ShareEntryConfig entryConfig = new ShareEntryConfig();
                            JSONObject entryObject = entryListArray.optJSONObject(i);
                            entryConfig.entrance = entryObject.optString("entrance");
                            entryConfig.title = entryObject.optString("title");
                            entryConfig.description = entryObject.optString("description");
                            // img_list is ';'-separated, and wrapping the result in a new
                            // ArrayList makes the stored list resizable.
                            List<String> imgUrls = new ArrayList(Arrays.asList(entryObject.optString("img_list").split(";")));
                            entryConfig.imgUrls = imgUrls;
                            List<ImageDownloadBean> imgDownloadBeans = new ArrayList();
                            for (String imgUrl : imgUrls) {
                                // URLs without any '.' stay in imgUrls but are not queued for
                                // download.
                                int endIndex = imgUrl.lastIndexOf(".");
                                if (endIndex < 0) {
                                    continue;
                                }
                                String fileExt = imgUrl.substring(endIndex);
                                // The cache key is the URL's MD5 followed by everything from the
                                // last '.', so ".../banner.png" gives the MD5 of the full URL plus
                                // ".png".
                                String cacheKey = MD5Util.getMD5String(imgUrl) + fileExt;
                                ImageDownloadBean imgDownloadBean = new ImageDownloadBean(cacheKey, imgUrl);
                                imgDownloadBeans.add(imgDownloadBean);
                            }
                            // Makes one download request per entry with no callback; the entry is
                            // added to the list without waiting for the images.
                            mImageDownloader.download(imgDownloadBeans, null);
                            entryConfigList.add(entryConfig);
                        }
                    }
                }
            }
        }
    }

    public static class CommonShareConfig {
        private boolean enable;
        private List<ShareEntryConfig> entryConfigList;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public List<ShareEntryConfig> getEntryConfigList() {
            return entryConfigList;
        }

        public void setEntryConfigList(List<ShareEntryConfig> entryConfigList) {
            this.entryConfigList = entryConfigList;
        }
    }

    public static class ShareEntryConfig {
        private String entrance;
        private String title;
        private String description;
        private List<String> imgUrls;

        public String getEntrance() {
            return entrance;
        }

        public void setEntrance(String entrance) {
            this.entrance = entrance;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public List<String> getImgUrls() {
            return imgUrls;
        }

        public void setImgUrls(List<String> imgUrls) {
            this.imgUrls = imgUrls;
        }
    }
}
