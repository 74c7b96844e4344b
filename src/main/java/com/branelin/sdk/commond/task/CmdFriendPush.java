/*
 * Sends a friend push: {"method":"friendPush","params":{"uids":[...],"title":...,"content":...}}
 * signed through HeaderManager (so it carries the logged-in session) to the origin Retrofit
 * service, up to three tries two seconds apart. Results arrive only through the
 * BranelinCoreCallback, on the request thread: success gets the pushId of the answer's data; a
 * body that cannot be built or a transport failure gives a client-domain error (100002 / 100010),
 * a rejected state the server's code and msg, and data without a readable pushId 100011, both in
 * the server domain.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.config.info.BranelinCoreCallback;
import com.valderia.core.config.info.BranelinCoreError;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.FriendPushRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Has no fields; each friendPush call builds and sends one request.
 */
public class CmdFriendPush {

    /**
     * callback is used without a null check on every path, so it must be non-null; a failure to
     * build the body is reported synchronously before anything is sent.
     */
    public void friendPush(List<String> uids, String title, String content, final BranelinCoreCallback<String> callback) {
        String requestBody;
        try {
            requestBody = getRequestBodyString(uids, title, content);
        } catch (Exception e) {
            callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                    .setDomainCode(100002)
                    .setDomainMessage(e.toString()).build());
            return;
        }
        // Logs the whole body, title and content included, at info level.
        LogUtil.i("CmdFriendPush requestBody:" + requestBody);
        FriendPushRequest request = SdkUrlManager.getOriginRetrofit().create(FriendPushRequest.class);
        // The sign headers are computed from requestBody itself, so the string passed as the body
        // must be the same one that was signed.
        Call<SDKServerResponse> call = request.friendPush(HeaderManager.getInstance().getHeaderSign(requestBody), requestBody);
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public long onRetryDelay(int retryCount) {
                return 2000;
            }

            // Empty: intermediate retry failures are not reported; the callback hears only what
            // onFailure or onResponse pass on.
            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int retryCount) {
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                // Only t.toString() is kept, not the Throwable, so callers see the message but not
                // the stack.
                callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                        .setDomainCode(100010)
                        .setDomainMessage(t.toString()).build());
            }

            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                // Retrofit leaves body() null for a non-2xx reply, so HTTP errors land here too,
                // as client-domain 100010 with a message such as "http code 500", the same code a
                // transport failure gets.
                if (response.body() == null) {
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainClient")
                            .setDomainCode(100010)
                            .setDomainMessage("http code " + response.code()).build());
                    return;
                }
                if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    LogUtil.i("CmdFriendPush data:" + response.body().getData());
                    String pushId;
                    try {
                        // getString throws when the data is not a JSON object or has no pushId
                        // key, so such a reply ends in 100011 rather than a success with no id.
                        pushId = new JSONObject(response.body().getData()).getString("pushId");
                    } catch (Exception e) {
                        callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                                .setDomainCode(100011)
                                .setDomainMessage("repose data is error").build());
                        return;
                    }
                    callback.success(pushId);
                } else {
                    // The server's own state code and msg are passed through, so the domain code
                    // here is not one of this class's fixed codes.
                    callback.failure(BranelinCoreError.newBuilder("BranelinErrorDomainServer")
                            .setDomainCode(response.body().getState().getCode())
                            .setDomainMessage(response.body().getState().getMsg())
                            .build());
                }
            }
        }, 3);
    }

    /**
     * For uids ["a","b"], title "t" and content "c" it yields params
     * {"uids":["a","b"],"title":"t","content":"c"} under method friendPush; a null title or
     * content is left out, since JSONObject.put with a null value removes the key.
     */
    private String getRequestBodyString(List<String> uids, String title, String content) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("uids", new JSONArray(uids));
        params.put("title", title);
        params.put("content", content);
        JSONObject requestBody = new JSONObject();
        requestBody.put("method", "friendPush");
        requestBody.put("params", params);
        return requestBody.toString();
    }
}
