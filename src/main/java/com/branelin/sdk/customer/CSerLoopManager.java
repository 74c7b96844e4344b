/*
 * Polls the SDK server for the player's unread customer service messages and tells the registered
 * unread-message callbacks: onUnreadMessageUpdate with the counts per group when any is above
 * zero, onUnreadMessageNull otherwise. setListener hands over the (shared) callback list and
 * starts listening at once; the customer page stops the polling while it is open (stopListen) and
 * starts it again when it closes (starListen). While listening, the server is asked right away and
 * then every POLL_INTERVAL_MS, only when a player is signed in. Results reach the callbacks on the
 * main thread.
 */
package com.branelin.sdk.customer;

import android.os.Handler;
import android.os.Looper;

import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.CustomerUnreadRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

class CSerLoopManager {
    static final long POLL_INTERVAL_MS = 60 * 1000;

    private static final CSerLoopManager instance = new CSerLoopManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<BranelinSDKCustomerUnreadMessageCallback> listeners = new ArrayList<>();
    private boolean listening;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (!listening) {
                return;
            }
            requestUnread();
            handler.postDelayed(this, POLL_INTERVAL_MS);
        }
    };

    private CSerLoopManager() {
    }

    static CSerLoopManager getInstance() {
        return instance;
    }

    void setListener(List<BranelinSDKCustomerUnreadMessageCallback> listeners) {
        this.listeners = listeners;
        starListen();
    }

    void starListen() {
        listening = true;
        handler.post(poll);
    }

    void stopListen() {
        listening = false;
        handler.removeCallbacks(poll);
    }

    private void requestUnread() {
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            return;
        }
        JSONObject param = new JSONObject();
        try {
            param.put("uid", token.getUid());
            param.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(param);
        Call<SDKServerResponse> call = SdkUrlManager.getOriginRetrofit().create(CustomerUnreadRequest.class)
                .unread(HeaderManager.getInstance().getHeadersMap(), param.toString());
        SDKRetrofitHelper.getInstance().retryEnqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
            @Override
            public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
                if (response.body() == null || !SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                    LogUtil.e("CSerLoopManager---unread request refused:" + response.body());
                    return;
                }
                final Map<String, Integer> unread = new HashMap<>();
                int total = 0;
                try {
                    JSONObject counts = new JSONObject(response.body().getData()).optJSONObject("unread");
                    if (counts != null) {
                        Iterator<String> keys = counts.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            int count = counts.optInt(key);
                            unread.put(key, count);
                            total += count;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.e("CSerLoopManager---unread parse error:" + e);
                    return;
                }
                final boolean hasUnread = total > 0;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (BranelinSDKCustomerUnreadMessageCallback cb : new ArrayList<>(listeners)) {
                            if (hasUnread) {
                                cb.onUnreadMessageUpdate(unread);
                            } else {
                                cb.onUnreadMessageNull();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<SDKServerResponse> call, Throwable t) {
                LogUtil.e("CSerLoopManager---unread request failed:" + t);
            }

            @Override
            public void onRetryFailure(Call<SDKServerResponse> call, Throwable t, int tryTimes) {
            }

            @Override
            public long onRetryDelay(int tryTimes) {
                return 0;
            }
        }, 1);
    }
}
