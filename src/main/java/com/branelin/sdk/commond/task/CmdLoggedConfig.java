/*
 * Fetches a configuration for the logged-in character from the server and parses it into a
 * LoggedConfigBean for the callback. getLoggedConfig builds a JSON body from the character info,
 * the online time and a stored login count. It then queues the request through retryEnqueue with a
 * count of 3 and a 2000 ms delay. Parse success, bad data, a server state error, an HTTP error or
 * a transport failure each end in callback.success or callback.failure, provided a callback was
 * given. parseInfo reads the content, title, link, button text, image link and display flags from
 * the response data.
 */
package com.branelin.sdk.commond.task;

import android.text.TextUtils;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.branelin.sdk.commond.Info.CharacterStartInfo;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.LoggedConfigRequest;

import org.json.JSONObject;

public class CmdLoggedConfig {

    /**
     * With a null callback the body is still built and the request queued, but no result is
     * reported.
     */
    public void getLoggedConfig(CharacterStartInfo info, BranelinCoreCallback<LoggedConfigBean> callback) {
        String requestBody = null;
        try {
            requestBody = getRequestBodyString(info);
            if (TextUtils.isEmpty(requestBody)) {
                if (callback != null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(100002)
                            .setDomainMessage("requestBody is null")
                            .build());
                }
                return;
            }
        } catch (Exception e) {
            // When a callback is given, the exception text becomes the message under code 100002.
            if (callback != null) {
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100002)
                        .setDomainMessage(e.toString())
                        .build());
            }
            return;
        }
        // The header signature is computed from the same requestBody string that is sent, so the
        // two must stay identical.
        SDKRetrofitHelper.getInstance().
                retryEnqueue(SdkUrlManager.getOriginRetrofit().create(LoggedConfigRequest.class)
                        .getLoggedConfig(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        if (response.isSuccessful()) {
                            // Both HTTP success and a passing body state are needed before the
                            // data is parsed.
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                LogUtil.i("CmdLoggedConfig data:" + response.body().getData());
                                try {
                                    LoggedConfigBean bean = LoggedConfigBean.parseInfo(response.body().getData());
                                    if (callback != null) {
                                        callback.success(bean);
                                    }
                                } catch (Exception e) {
                                    // Any parse exception, such as a missing required key or data
                                    // that is not valid JSON, becomes 100011 in the server domain.
                                    if (callback != null) {
                                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                                .setDomainCode(100011)
                                                .setDomainMessage("repose data is error").build());
                                    }
                                }
                            } else {
                                if (callback != null) {
                                    // A non-success state passes the server's own code and message
                                    // to the caller.
                                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg()).build());
                                }
                            }
                        } else {
                            if (callback != null) {
                                // For non-2xx responses the domain code is the HTTP status, and
                                // the message falls back to an empty string when there is no body.
                                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString()).build());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        // Transport failures use 100010 in the client domain, with the throwable's
                        // text as the message.
                        if (callback != null) {
                            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                                    .setDomainCode(100010)
                                    .setDomainMessage(t.toString()).build());
                        }
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTimes) {

                    }

                    @Override
                    public long onRetryDelay(int nextTimes) {
                        // Delay passed to retryEnqueue for each retry, the same for every attempt
                        // number.
                        return 2000;
                    }
                }, 3);
    }

    /**
     * Nests the character fields under "characterInfo" beside a timestamp in seconds, for example
     * {"characterInfo":{"character_id":…,"server_id":…,"level":…,"duration":…,"days":3},"timestamp":…}.
     * WebUtil.encryptMD5WithNetworkHeader is applied to the object before it is serialized.
     */
    private String getRequestBodyString(CharacterStartInfo info) throws Exception {
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        jsonObject2.put("character_id", info.getCharacterId());
        jsonObject2.put("server_id", info.getServerId());
        jsonObject2.put("level", info.getCharacterLevel());
        jsonObject2.put("duration", JMData.getOnlineTime());
        // Read from preferences with a default of 0, so a missing count is sent as 0 days.
        jsonObject2.put("days", PreferencesUtil.getInt(GlobalContextHolder.get(), "user_total_login_count", 0));
        jsonObject.put("characterInfo", jsonObject2);
        long timestamp = System.currentTimeMillis() / 1000L;
        jsonObject.put("timestamp", timestamp);
        WebUtil.encryptMD5WithNetworkHeader(jsonObject);
        return jsonObject.toString();
    }

    /**
     * Read-only from outside: fields are set only by the private constructor and by parseInfo, and
     * exposed through getters.
     */
    public static class LoggedConfigBean {
        private String content;
        private String title;
        private String link;
        // link 是否是链接
        private boolean webview;
        // 链接按钮 btn_txt
        private String btn_txt;
        // 按钮图片
        private String imgLink;
        // 是否悬浮窗口模式
        private boolean floatMode;
        //背景颜色
        private String themeColor;

        /**
         * Private, so parseInfo is the only way to build an instance. themeColor is not a
         * parameter and is assigned after construction.
         */
        private LoggedConfigBean(String content, String link, String btn_txt, boolean webview, String imgLink, String title, boolean floatMode) {
            this.content = content;
            this.link = link;
            this.webview = webview;
            this.btn_txt = btn_txt;
            this.imgLink = imgLink;
            this.title = title;
            this.floatMode = floatMode;
        }

        /**
         * getString throws for a missing "content", "title", "link", "button", "imgLink" or
         * "webview", so any one of them missing fails the whole parse. floatMode and themeColor
         * use opt calls and default to false and an empty string. The JSON key "button" fills
         * btn_txt.
         */
        public static LoggedConfigBean parseInfo(String data) throws Exception {
            JSONObject jsonObject = new JSONObject(data);
            String content = jsonObject.getString("content");
            String title = jsonObject.getString("title");
            String link = jsonObject.getString("link");
            String btn_txt = jsonObject.getString("button");
            String imgLink = jsonObject.getString("imgLink");
            // Compares the value's string form ignoring case: "TRUE" and a JSON boolean true both
            // give true, while "yes" or "1" give false.
            boolean webview = "true".equalsIgnoreCase(jsonObject.getString("webview"));
            boolean floatMode = jsonObject.optBoolean("floatMode");
            LoggedConfigBean bean = new LoggedConfigBean(content, link, btn_txt, webview, imgLink, title, floatMode);
            bean.themeColor = jsonObject.optString("themeColor");
            return bean;
        }

        public String getThemeColor() {
            return themeColor;
        }

        public String getBtn_txt() {
            return btn_txt;
        }

        public String getContent() {
            return content;
        }

        public String getLink() {
            return link;
        }

        public boolean isWebview() {
            return webview;
        }

        public String getImgLink() {
            return imgLink;
        }

        public String getTitle() {
            return title;
        }

        public boolean isFloatMode() {
            return floatMode;
        }

        @Override
        public String toString() {
            return "LoggedConfigBean{" +
                    "content='" + content + '\'' +
                    ", title='" + title + '\'' +
                    ", link='" + link + '\'' +
                    ", webview=" + webview +
                    ", btn_txt='" + btn_txt + '\'' +
                    ", imgLink='" + imgLink + '\'' +
                    ", floatMode=" + floatMode +
                    '}';
        }
    }
}
