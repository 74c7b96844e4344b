/*
 * Fetches the current player's invite bonuses from the account server. Each element of the
 * answer's data array becomes one BranelinSDKInviteBonusData (an object data is taken as a list of
 * one). The callback hears onSuccess with the list or onFail with the server or network error, on
 * the main thread.
 */
package com.branelin.sdk.commond.task;

import com.valderia.core.network.HeaderManager;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.core.info.BranelinSDKInviteBonusData;
import com.branelin.sdk.network.SdkUrlManager;
import com.branelin.sdk.network.routers.InviteBonusRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no fields; the request body and the reply handling are built fresh on each fetch call.
 */
public class CmdFetchInviteBonusList {

    public interface InviteBonusListCallback {
        void onSuccess(List<BranelinSDKInviteBonusData> data);

        void onFail(BranelinSDKError e);
    }

    /**
     * callback must be non-null: it is called without a check on every path, including
     * synchronously from here when the body cannot be built, in which case no request is sent.
     */
    public void fetch(final InviteBonusListCallback callback) {
        String body;
        try {
            body = AccountRequest.bodyOf(new JSONObject());
        } catch (Exception e) {
            callback.onFail(BranelinSDKError.newBuilder(-1).setClientMessage("fetchInviteBonusListError")
                    .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        // Errors that reach onError are passed on unchanged; the -1 code in this class marks only
        // body-building and parsing failures.
        AccountRequest.enqueue(SdkUrlManager.getOriginRetrofit().create(InviteBonusRequest.class)
                        .list(HeaderManager.getInstance().getHeadersMap(), body), "fetchInviteBonusListError",
                new AccountRequest.DataListener() {
                    @Override
                    public void onData(String data) {
                        List<BranelinSDKInviteBonusData> list = new ArrayList<>();
                        try {
                            // nextValue reads whatever top-level JSON value the data holds, so
                            // both an array and a single object are accepted.
                            Object value = new org.json.JSONTokener(data).nextValue();
                            // For data {"id":1} the object is wrapped into a one-element array;
                            // for [{"id":1},5] the array is used as is.
                            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray().put(value);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.optJSONObject(i);
                                // optJSONObject returns null for elements that are not objects,
                                // such as the 5 above, so they are dropped and the list can come
                                // out shorter than the array, or empty.
                                if (object != null) {
                                    list.add(new BranelinSDKInviteBonusData(object));
                                }
                            }
                        } catch (Exception e) {
                            callback.onFail(BranelinSDKError.newBuilder(-1).setClientMessage("fetchInviteBonusListError")
                                    .setException(e).setErrorDomain("SDKErrorDomainSDKClient").build());
                            return;
                        }
                        // Called outside the try so an exception thrown by the callback is not
                        // reported back to it as a parse failure.
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onError(BranelinSDKError error) {
                        callback.onFail(error);
                    }
                });
    }
}
