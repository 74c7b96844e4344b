/*
 * Web-to-app ("HM") marketing data of the player: a landing page hands its ad data to the app
 * through the clipboard as "wt_content:<data>" (the same marker the install attribution reads).
 * hmAdvDataRead reads it once and keeps it in preferences; getW2AData gives it, and getAdvDataJson
 * turns it into the JSON attached to purchase events (a JSON object as it is, other text under
 * "w2a", nothing as {}). All of it is off unless the enable_hm setting is on. Only for a player who
 * came that way, logHm sends game events to the SDK's analytics as hm_<event> with the ad data,
 * and uploadHmInfo sends the current account's ids with the ad data to the SDK server, telling the
 * listener when done either way.
 */
package com.branelin.addition_event;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.branelin.addition_event.data.SubConfigName;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.SdkCoreRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HMHelper {
    private static final String KEY_ADV_DATA = "hm_adv_data";
    private static final String PREFIX = "wt_content:";
    private static final HMHelper instance = new HMHelper();

    public interface OnUploadListener {
        void onComplete();
    }

    private HMHelper() {
    }

    public static HMHelper getInstance() {
        return instance;
    }

    /**
     * The web-to-app data, stored or read from the clipboard; "" when the player did not come
     * from a landing page.
     */
    public String hmAdvDataRead() {
        Context context = GlobalContextHolder.get();
        if (context == null || !SDKConfigManager.getInstance().getBooleanConfig(SubConfigName.KEY_ENABLE_HM, false, context)) {
            return "";
        }
        String stored = PreferencesUtil.getString(context, KEY_ADV_DATA);
        if (!StringUtil.isBlank(stored)) {
            return stored;
        }
        String clip = readClipboard(context);
        if (clip.startsWith(PREFIX) && clip.length() > PREFIX.length()) {
            String data = clip.substring(PREFIX.length());
            PreferencesUtil.putString(context, KEY_ADV_DATA, data);
            return data;
        }
        return "";
    }

    public String getW2AData() {
        return hmAdvDataRead();
    }

    public JSONObject getAdvDataJson(String advData) {
        if (StringUtil.isBlank(advData)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(advData);
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            try {
                json.put("w2a", advData);
            } catch (Exception ignored) {
            }
            return json;
        }
    }

    @SuppressWarnings("unchecked")
    public void logHm(Context context, String eventName, Map params) {
        String advData = hmAdvDataRead();
        if (StringUtil.isBlank(advData)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        if (params != null) {
            map.putAll(params);
        }
        map.put("advData", getAdvDataJson(advData).toString());
        ModuleAnalysis.logCustomEvent("hm_" + eventName, map);
    }

    public void uploadHmInfo(final OnUploadListener listener) {
        String advData = hmAdvDataRead();
        CommonAccount account = CommonAccountManager.getInstance(null).getCurrentAccount();
        if (StringUtil.isBlank(advData) || account == null) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        String body;
        try {
            JSONObject json = new JSONObject();
            json.put("game_account_id", account.getGameAccountId());
            json.put("advData", getAdvDataJson(advData));
            body = AccountRequest.bodyOf(json);
        } catch (Exception e) {
            if (listener != null) {
                listener.onComplete();
            }
            return;
        }
        AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(SdkCoreRequest.class)
                .hmInfo(HeaderManager.getInstance().getHeaderSign(body), body), "hmInfoNetworkError",
                new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
    }

    private static String readClipboard(Context context) {
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null && cm.hasPrimaryClip()) {
                ClipData data = cm.getPrimaryClip();
                if (data != null && data.getItemCount() > 0 && data.getItemAt(0).getText() != null) {
                    return data.getItemAt(0).getText().toString();
                }
            }
        } catch (Exception e) {
            // No clipboard access: no web-to-app data.
        }
        return "";
    }
}
