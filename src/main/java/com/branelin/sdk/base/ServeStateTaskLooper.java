/*
 * Asks the SDK server for its maintenance state at a fixed interval. Each tick posts the current
 * account's id; an answer with "stop": true hands its title, content and link to the listener as a
 * ServeInfo and ends the loop (the player is told once). Any other answer, or a failed call,
 * schedules the next tick with innerLoop.
 */
package com.branelin.sdk.base;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.AccountRequest;
import com.branelin.sdk.login.account.CommonAccount;
import com.branelin.sdk.login.account.CommonAccountManager;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.SdkCoreRequest;

import org.json.JSONObject;

public class ServeStateTaskLooper extends BaseTaskLooper {
    private ServeStateListener listener;

    /**
     * @param intervalSeconds 每隔 {@code intervalSeconds} 秒查询一次服务状态
     */
    public ServeStateTaskLooper(int intervalSeconds) {
        super(intervalSeconds);
    }

    public void setListener(ServeStateListener listener) {
        this.listener = listener;
    }

    @Override
    protected void loopTask() {
        String body;
        try {
            JSONObject json = new JSONObject();
            CommonAccount account = CommonAccountManager.getInstance(null).getCurrentAccount();
            json.put("game_account_id", account == null ? "" : account.getGameAccountId());
            body = AccountRequest.bodyOf(json);
        } catch (Exception e) {
            innerLoop();
            return;
        }
        AccountRequest.enqueue(SdkUrlManager.getAccountRetrofit().create(SdkCoreRequest.class)
                .serveState(HeaderManager.getInstance().getHeaderSign(body), body), "serveStateNetworkError",
                new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        JSONObject json;
                        try {
                            json = new JSONObject(data);
                        } catch (Exception e) {
                            json = new JSONObject();
                        }
                        if (json.optBoolean("stop") && listener != null) {
                            LogUtil.d("ServeStateTaskLooper---serve stopped");
                            listener.serverStop(new ServeInfo(json.optString("title"), json.optString("content"), json.optString("url")));
                            return;
                        }
                        innerLoop();
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        innerLoop();
                    }
                });
    }

    public interface ServeStateListener {
        void serverStop(ServeInfo info);
    }

    /**
     * The maintenance notice: title, text and an optional link.
     */
    public static class ServeInfo {
        private final String title;
        private final String content;
        private final String url;

        public ServeInfo(String title, String content, String url) {
            this.title = title;
            this.content = content;
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }
    }
}
