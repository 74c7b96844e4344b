/*
 * Opens a Douyin user page through two chained HTTP requests to the Douyin open host.
 * getClientToken posts client credentials and yields an access token. getUserPage then sends that
 * token in an "access-token" header to fetch a "schema" URI, and launches it with an ACTION_VIEW
 * intent from the global application context. Any HTTP error, transport error, error code in the
 * body, JSON parse error or launch exception ends in one failure call with a server-domain error.
 * A token failure is passed through unchanged and skips the second request, and every callback
 * call is guarded against null.
 */
package com.branelin.sdk.social.douyin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.valderia.core.config.GlobalContextHolder;
import com.valderia.core.config.SDKConfigManager;
import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import retrofit2.Call;
import retrofit2.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抖音管理类
 */
public class DouYinManager {

    public static final String DOUYIN_HOST_SAND = "https://open-sandbox.douyin.com";

    /**
     * Base URL given to CoreUrlManager.getRetrofitFromUrl for both the token request and the
     * profile request.
     */
    public static final String DOUYIN_HOST = "https://open.douyin.com";

    /**
     * The Douyin open host: the sdkinfo.res setting douyin_host when set (a test or stand-in
     * server), DOUYIN_HOST otherwise.
     */
    private static String getDouYinHost() {
        return SDKConfigManager.getInstance().getStringConfig("douyin_host", GlobalContextHolder.get(), DOUYIN_HOST);
    }

    /**
     * 走流程去调启抖音跳转到个人主页
     *
     * @param context       上下文
     * @param coreCallback  回调
     */
    public static void jumpPreSonalHome(Activity context, final BranelinCoreCallback<String> coreCallback) {
        // Returns at once; the outcome arrives later on coreCallback, after both network steps
        // have finished or one has failed.
        getUserPage(coreCallback);
    }

    //获取用户主页地址
    private static void getUserPage(final BranelinCoreCallback<String> coreCallback) {
        // The profile request is built only inside the token callback, because it needs the token
        // for its header.
        getClientToken(new BranelinCoreCallback<String>() {
            @Override
            public void success(String token) {
                final Map<String, String> header = new HashMap<>();
                header.put("content-type", "application/json");
                header.put("access-token", token);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("open_id", "");
                } catch (JSONException e) {
                }
                // Sent as a JSON string; the content-type header is set by hand in the header map.
                String json = jsonObject.toString();
                // The getClientToken method of GetUserProfileRequest carries this header map and
                // body to DOUYIN_HOST.
                Call<SDKServerResponse> enqueue = CoreUrlManager.getRetrofitFromUrl(getDouYinHost())
                        .create(GetUserProfileRequest.class)
                        .getClientToken(header, json);
                SDKRetrofitHelper.getInstance().retryEnqueue(enqueue, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
                    @Override
                    public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                        // A non-2xx status skips body parsing and reports the HTTP status code as
                        // the domain code.
                        if (response.isSuccessful()) {
                            try {
                                // A raw body like {"err_no":0,"data":{"schema":"..."}} leads to a
                                // launch of the schema; with "err_no":28, failure is reported with
                                // code 28 and the body's "err_msg".
                                JSONObject jsonObject = new JSONObject(response.body().getOriginData());
                                int code = jsonObject.getInt("err_no");
                                if (code == 0) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    final String schema = data.getString("schema");
                                    try {
                                        // Kept in its own try so that a schema no installed app
                                        // can handle turns into a failure with code -1 and the
                                        // exception text.
                                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                                Uri.parse(schema));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        // Launched from the global context, not from the Activity
                                        // given to jumpPreSonalHome.
                                        GlobalContextHolder.get().startActivity(intent);
                                        if (coreCallback != null) {
                                            coreCallback.success("");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (coreCallback != null) {
                                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(e.toString()).build();
                                            coreCallback.failure(error);
                                        }
                                    }
                                } else {
                                    // A missing "err_msg" throws JSONException, which the outer
                                    // catch reports with code -1.
                                    String msg = jsonObject.getString("err_msg");
                                    if (coreCallback != null) {
                                        BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build();
                                        coreCallback.failure(error);
                                    }
                                }
                            } catch (JSONException e) {
                                if (coreCallback != null) {
                                    BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(e.toString()).build();
                                    coreCallback.failure(error);
                                }
                            }
                        } else {
                            int code = response.code();
                            // Message is the body's toString, or an empty string when the body is
                            // null.
                            String body = response.body() == null ? "" : response.body().toString();
                            if (coreCallback != null) {
                                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(body).build();
                                coreCallback.failure(error);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                        if (coreCallback != null) {
                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(t.toString()).build();
                            coreCallback.failure(error);
                        }
                    }

                    @Override
                    public long onRetryDelay(int retryTime) {
                        return 0;
                    }

                    @Override
                    public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {

                    }
                }, 0);
            }

            @Override
            public void failure(BranelinCoreError error) {
                if (coreCallback != null) {
                    coreCallback.failure(error);
                }
            }
        });
    }

    //获取token
    private static void getClientToken(final BranelinCoreCallback<String> coreCallback) {
        // Body fields are client_key, client_secret and grant_type "client_credential", serialized
        // into a JSON string.
        final Map<String, String> header = new HashMap<>();
        header.put("content-type", "application/json");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("client_key", "");
            jsonObject.put("client_secret", "");
            jsonObject.put("grant_type", "client_credential");
        } catch (JSONException e) {

        }
        String json = jsonObject.toString();
        Call<SDKServerResponse> enqueue = CoreUrlManager.getRetrofitFromUrl(getDouYinHost())
                .create(ClientTokenRequest.class)
                .getClientToken(header, json);
        SDKRetrofitHelper.getInstance().retryEnqueue(enqueue, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.isSuccessful()) {
                    try {
                        // A body like {"message":"success","data":{"access_token":"t"}} gives
                        // success("t"). Any other message reads "error_code" and "description"
                        // from data. Because data is read before the message check, a body without
                        // "data" always fails as a JSON error with code -1.
                        JSONObject jsonObject = new JSONObject(response.body().getOriginData());
                        String message = jsonObject.getString("message");
                        final JSONObject data = jsonObject.getJSONObject("data");
                        if ("success".equals(message)) {
                            final String accessToken = data.getString("access_token");
                            if (coreCallback != null) {
                                coreCallback.success(accessToken);
                            }
                        } else {
                            // The server's error_code becomes the domain code, and its description
                            // becomes the message.
                            int code = data.getInt("error_code");
                            String msg = data.getString("description");
                            if (coreCallback != null) {
                                BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(msg).build();
                                coreCallback.failure(error);
                            }
                        }
                    } catch (JSONException e) {
                        if (coreCallback != null) {
                            BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(e.toString()).build();
                            coreCallback.failure(error);
                        }
                    }
                } else {
                    int code = response.code();
                    // Message is the body's toString, or an empty string when no body was parsed.
                    String body = response.body() == null ? "" : response.body().toString();
                    if (coreCallback != null) {
                        BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(code).setDomainMessage(body).build();
                        coreCallback.failure(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                if (coreCallback != null) {
                    // A network failure before any response is reported with code -1 and the
                    // throwable's text.
                    BranelinCoreError error = BranelinCoreError.newBuilder("BranelinErrorDomainServer").setDomainCode(-1).setDomainMessage(t.toString()).build();
                    coreCallback.failure(error);
                }
            }

            @Override
            public long onRetryDelay(int retryTime) {
                return 0;
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryTime) {

            }
        }, 0);
    }
}
