/*
 * Loads a JSON configuration from an app asset whose name the subclass supplies, and answers typed
 * lookups from it. getPropertyContent reads the asset once per instance and caches the parsed
 * object in jsonConfig. If no asset has the exact name, it uses the first asset whose name starts
 * with that name. Every getter goes through this method. A read or parse failure caches an empty
 * object, so later lookups see missing keys instead of retrying the load.
 */
package com.valderia.core.config.base;

import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseConfigManager {

    /**
     * Null until the first load attempt, whether it succeeds or fails. It is never reset
     * afterwards.
     */
    protected JSONObject jsonConfig = null;

    public abstract String getConfigFileName();

    protected JSONObject getPropertyContent(Context ctx) {
        // Double-checked loading: the unlocked read serves the usual case, and the second check
        // inside the lock stops two threads from both loading the file. The lock is on the class,
        // so loads from instances of every subclass run one at a time.
        JSONObject result = jsonConfig;
        if (result != null) {
            return result;
        } else {
            synchronized (BaseConfigManager.class) {
                if (jsonConfig != null) {
                    return jsonConfig;
                }

                LogUtil.i(BaseConfigManager.class.getName() + "---" + "getPropertyContent");
                InputStream fileIn = null;
                StringBuilder fileContent = new StringBuilder();
                String line = null;
                // A failure to open the exact name is ignored here so that the prefix search below
                // can run.
                try {
                    fileIn = ctx.getAssets().open(getConfigFileName());
                } catch (Throwable e) {

                }

                try {
                    String configName = null;
                    // 没有同名文件时，查找以配置文件名开头的资源
                    if (fileIn == null) {
                        String[] fileNames = ctx.getAssets().list("");
                        for (String fileName : fileNames) {
                            // Example: if the file name is "sdkinfo.res", an asset listed as
                            // "sdkinfo.res.json" matches, and the first match in list order wins.
                            // If nothing matches, configName stays null, open throws, and the
                            // catch below stores an empty object.
                            if (fileName.startsWith(getConfigFileName())) {
                                configName = fileName;
                                break;
                            }
                        }

                        fileIn = ctx.getAssets().open(configName);
                    }

                    BufferedReader r = new BufferedReader(new InputStreamReader(fileIn));
                    // readLine removes line breaks, so the lines are joined end to end before
                    // parsing.
                    while ((line = r.readLine()) != null) {
                        fileContent.append(line);
                    }

                    String content = fileContent.toString();
                    jsonConfig = new JSONObject(content);

                    LogUtil.i(BaseConfigManager.class.getName() + "---" + "getPropertyContent finish:" + content);
                } catch (Exception ex) {
                    LogUtil.e(BaseConfigManager.class.getName() + "---" + "getPropertyContent error", ex);
                    ex.printStackTrace();

                    // An empty object is cached instead of null. After a failure this method
                    // therefore returns that object and does not try the asset again.
                    jsonConfig = new JSONObject();
                } finally {
                    if (fileIn != null) {
                        try {
                            fileIn.close();
                        } catch (Exception closeEx) {
                        }
                    }
                }

                return jsonConfig;
            }
        }
    }

    public String getStringConfig(String key, Context ctx) {
        JSONObject contentJObj = getPropertyContent(ctx);

        if (contentJObj == null) {
            return null;
        }

        // Applies only to game_id, and only when AppUtils.isWDGooglePackage is true. In that case
        // a non-empty value stored under wd_cache_cgi in preferences is returned instead of the
        // asset value.
        if ("game_id".equals(key) && AppUtils.isWDGooglePackage(ctx)) {
            String result = PreferencesUtil.getString(ctx, "wd_cache_cgi");
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }

        // optString returns "" for a missing key, so once the config is loaded callers get "" and
        // not null.
        return contentJObj.optString(key.toString());
    }

    /**
     * Any blank result, including the "" returned for a missing key, is replaced by defaultValue.
     */
    public String getStringConfig(String key, Context ctx, String defaultValue) {
        String value = getStringConfig(key, ctx);
        if (!StringUtil.isBlank(value)) {
            return value;
        }

        return defaultValue;
    }

    public boolean getBooleanConfig(String key, boolean defaultValue, Context ctx) {
        try {
            JSONObject contentJObj = getPropertyContent(ctx);

            if (contentJObj == null) {
                return defaultValue;
            }

            return contentJObj.optBoolean(key.toString(), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Returns null, not an empty list, when the key is missing, the value is not an array, or an
     * element cannot be read. An empty array gives an empty list.
     */
    public List<String> getStringListConfig(String key, Context ctx) {
        try {
            JSONObject contentJObj = getPropertyContent(ctx);

            if (contentJObj == null) {
                return null;
            }

            JSONArray array = contentJObj.getJSONArray(key.toString());
            int len = array.length();
            List<String> result = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                String value = array.getString(i);
                result.add(value);
            }

            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the key is missing or its value is not an array.
     */
    public JSONArray getJSONArrayConfig(String key, Context ctx) {
        try {
            JSONObject contentJObj = getPropertyContent(ctx);

            if (contentJObj == null) {
                return null;
            }

            JSONArray array = contentJObj.getJSONArray(key.toString());

            return array;
        } catch (Exception e) {
            return null;
        }
    }
}
