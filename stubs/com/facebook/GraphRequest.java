/*
 * Stand-in for the Facebook SDK's GraphRequest, for the "me" request only: executeAsync answers on
 * the main thread with the profile of the token's user, made from the token's user id (id, a name
 * and an email), keeping only the fields named in the "fields" parameter when one was set.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = new JSONObject();
                String userId = accessToken.getUserId();
                String fields = parameters.getString("fields");
                List<String> wanted = fields == null ? null : Arrays.asList(fields.split(","));
                try {
                    put(me, wanted, "id", userId);
                    put(me, wanted, "name", "Facebook User " + userId);
                    put(me, wanted, "email", "fb" + userId + "@example.com");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private static void put(JSONObject o, List<String> wanted, String key, String value) throws JSONException {
        if (wanted == null || wanted.contains(key)) {
            o.put(key, value);
        }
    }
}
