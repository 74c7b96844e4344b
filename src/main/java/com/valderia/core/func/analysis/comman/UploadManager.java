/*
 * Uploads batches of analytics events and keeps the server clock offset that Event uses for
 * server_time. sendEvent joins the events' JSON into an array and, outside the main thread, may
 * gzip it. It then builds the cgi and timestamp parameters signed together with the body, adds
 * headers, and posts through Retrofit. The result goes back through UploadCallback. Uploads are
 * serialized on the class lock. The static isZip and isFirst flags are shared by every upload, so
 * once compression is switched off it stays off for the life of the process. initServerTime
 * records a server timestamp and the local time at which it arrived.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.valderia.core.network.routers.AnalysisFetchServerTimeRequest;
import com.valderia.core.network.routers.AnalysisUploadRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.DebugInfoUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.GzipUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {
    private static boolean isFirst = true;
    private static boolean isZip = true;

    volatile long serverTime = 0;
    volatile long clientTime = 0;
    boolean isSendding = false;

    private UploadManager() {
    }

    public static UploadManager getInstance() {
        return Instance.instance;
    }

    private static final boolean isEncrypt = false;

    static String maskKey;

    public interface UploadCallback {
        void onSucceed();

        void onFail(Exception e);
    }

    /**
     * Each event's JSONObject is put into the array by reference. When called on the main thread,
     * the send moves to a background task so the network work never runs on the main thread.
     */
    public void sendEvent(final Context context, List<Event> events, final UploadCallback callback) {
        final JSONArray jar = new JSONArray();
        for (Event event : events) {
            jar.put(event.getData());
        }

        if (ThreadUtil.isOnMainThread()) {
            ThreadUtil.runInBackground(new Runnable() {
                @Override
                public void run() {
                    sendEvent(context, jar.toString(), callback);
                }
            });
        } else {
            sendEvent(context, jar.toString(), callback);
        }

    }

    /**
     * Holds the class lock for the whole build-and-send, so only one upload runs at a time. A
     * blank body returns at once without calling the callback.
     */
    public void sendEvent(Context context, String jbody, final UploadCallback callback) {
        synchronized (UploadManager.class) {
            if (isSendding || StringUtil.isBlank(jbody)) {
                return;
            }
            try {
                LogUtil.d(JMData.TAG, "zip sendEvent: puid=" + GlobalSettingImpl.getInstance().getPuid());
                if (AppUtils.isDebugApp(AppUtils.getApp())) {
                    LogUtil.d(JMData.TAG, "Events to be send:" + jbody);
                }

                byte bodyZip[] = null;
                int retLength = 0;	//数据采集开启就不压缩
                if (!DebugInfoUtil.isBebugEnable(context)){
                    // After one thrown compression error, isZip stays false for all later uploads,
                    // and they are sent as plain JSON.
                    if (isZip) {
                        try {
                            bodyZip = GzipUtil.compressForGzip(jbody);
                            isZip = true;
                        } catch (Exception e) {
                            isZip = false;
                            AnalyzeManager.getInstance().onCustomEvent("SDK_eventZipError", null);
                        }
                    }

                    // retLength > 0 means gzip produced bytes; it later picks the octet-stream
                    // headers and the compressed body.
                    retLength = bodyZip != null ? bodyZip.length : 0;
                    // Reported only once per process. For example, a first compression that throws
                    // leaves bodyZip null and retLength 0, so this branch also clears isFirst and
                    // turns compression off.
                    if (retLength == 0 && isFirst) {
                        isFirst = false;
                        isZip = false;
                        AnalyzeManager.getInstance().onCustomEvent("SDK_eventZipError", null);
                    }
                }

                // LinkedHashMap keeps cgi, timestamp and body in insertion order when they are
                // handed to WebUtil.encrypt.
                Map<String, String> params = new LinkedHashMap<>();
                params.put("cgi", AnalyzeUtil.getCGI(context));
                params.put("timestamp", String.valueOf(AnalyzeUtil.getTimeStamp()));
                params.put("body", jbody);

                // The body takes part in encrypt under the mask key, then is removed so it travels
                // only as the request body and not as a parameter.
                WebUtil.encrypt(params, "key", getMaskKey());
                params.remove("body");

                LogUtil.d(JMData.TAG, "post params:" + params);

                String url = CoreUrlManager.getAnalyzeFlow();
                Map<String, String> tempMap = HeaderManager.getInstance().getHeadersMap();
                Map<String, String> header = new HashMap<>();
                // Header entries with blank values are dropped before the fixed headers are added.
                for (Map.Entry<String, String> entry : tempMap.entrySet()) {
                    if (!StringUtil.isBlank(entry.getValue())) {
                        header.put(entry.getKey(), entry.getValue());
                    }
                }

                header.put("User-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16S) "
                        + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
                header.put("Upgrade-Insecure-Requests", "1");
                header.put("Accept", "application/json");
                header.put("Accept-Encoding", "deflate, sdch");
                header.put("Accept-Language", "zh-CN,zh;q=0.8");

                // Content-length is the compressed size when gzip succeeded, otherwise the byte
                // length of the JSON text. For example, a body of [] gives 2.
                if (retLength > 0) {
                    header.put("Content-Type", "application/octet-stream");
                    header.put("Content-length", String.valueOf(retLength));
                } else {
                    header.put("Content-Type", "application/json");
                    header.put("Content-length", String.valueOf(jbody.getBytes().length));
                }

                RequestBody body = null;
                // jbody was already checked as non-blank above, so a body is always built here.
                if (!TextUtils.isEmpty(jbody)) {
                    if (retLength > 0) {
                        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyZip);
                    } else {
                        body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jbody);
                    }
                }

                Call<SDKServerResponse> call = CoreUrlManager.getAnalysisRetrofit()
                        .create(AnalysisUploadRequest.class)
                        .uploadEvents(url, header, params, body);

                SDKRetrofitHelper.getInstance().syncEnqueue(call, new Callback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // A non-2xx response fails with the server's original data as the message,
                        // or "" when there is no body.
                        if (response.isSuccessful()) {
                            LogUtil.i(JMData.TAG, "sendEvent succeed ");
                            callback.onSucceed();
                        } else {
                            LogUtil.i(JMData.TAG, "sendEvent fail ");
                            callback.onFail(new Exception(response.body() == null ? "" : response.body().getOriginData()));
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        LogUtil.d(JMData.TAG, "sendEvent onFailure:" + t);
                        callback.onFail(new Exception(t));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.d(JMData.TAG, "sendEvent fail " + e.getMessage());
                callback.onFail(e);
            }
        }
    }

    /**
     * Fetches the server time with retryEnqueue, passing 3 and a fixed 200 ms retry delay.
     * Failures are ignored, so serverTime stays 0 and events carry no server_time.
     */
    public void initServerTime(Context context) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("cgi", AnalyzeUtil.getCGI(context));
        params.put("timestamp", String.valueOf(AnalyzeUtil.getTimeStamp()));

        WebUtil.encrypt(params, "key", getMaskKey());

        Call<SDKServerResponse> call = CoreUrlManager.getAnalysisRetrofit()
                .create(AnalysisFetchServerTimeRequest.class)
                .fetchServerTime(HeaderManager.getInstance().getHeadersMap(), params);

        SDKRetrofitHelper.getInstance().retryEnqueue(call
                , new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().getOriginData());
                        // A reply without timestamp keeps the previous serverTime. clientTime is
                        // recorded only for a non-zero value, so the pair always comes from the
                        // same reply.
                        long time = json.optLong("timestamp", serverTime);
                        LogUtil.i(JMData.TAG, "init service time success:" + time);
                        if (time != 0) {
                            clientTime = AnalyzeUtil.getTimeStamp();
                        }
                        serverTime = time;
                    }
                } catch (JSONException e) {
                    LogUtil.e(JMData.TAG, "init service time error:" + e);
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
            }

            @Override
            public long onRetryDelay(int times) {
                return 200L;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int times) {

            }
        }, 3);
    }

    public long getClientTime() {
        return clientTime;
    }

    public long getServerTime() {
        return serverTime;
    }

    /**
     * Read once and then cached in a static. A post mask key set in GlobalSettingImpl after the
     * first upload or time fetch is not picked up. A blank setting falls back to the built-in
     * constant.
     */
    private String getMaskKey() {
        if (maskKey == null) {
            if (!StringUtil.isBlank(GlobalSettingImpl.getInstance().getPostMaskKey())) {
                maskKey = GlobalSettingImpl.getInstance().getPostMaskKey();
            } else {
                maskKey = "MASK_KEY_PLACEHOLDER";
            }
        }
        return maskKey;
    }

    /**
     * Holder class so the singleton is created once, on the first getInstance call.
     */
    static class Instance {
        static UploadManager instance = new UploadManager();
    }
}
